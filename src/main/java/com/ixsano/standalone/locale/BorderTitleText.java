/*
 * Wraps a TitledBorder in an AWT Component so a border title can be handled wherever a Component
 * is expected.
 */
package com.ixsano.standalone.locale;

import java.awt.Component;

import javax.swing.border.TitledBorder;

public class BorderTitleText extends Component
{
	private TitledBorder border;

	public BorderTitleText(TitledBorder border)
	{
		this.border = border;
	}

	public TitledBorder getBorder()
	{
		return border;
	}
}
