/*
 * Checked exception that adds no fields, messages or constructors to Exception.
 */
package com.ixsano.standalone.ui;

public class SamxException extends Exception
{
}
