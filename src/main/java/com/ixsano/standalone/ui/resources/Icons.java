/*
 * Each constant loads, once when the enum is initialized, a PNG from the /img/ classpath folder
 * named after the constant, and hands it out either as loaded or as a grayed copy built anew on
 * each request.
 */
package com.ixsano.standalone.ui.resources;

import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * Enumerate all the icons once for all !
 * Integer the possibility to get the gray-ed ImagIcon if necessary
 */
public enum Icons {
    arrow_down,
    arrow_up,
    audio_volume,
    audio_volume_muted,
    media_playback_start,
    media_playback_stop,
    validation_error,
    xm_count,
    probe_icon,
    xm_peak,
    xm_pha,
    xm_sp_calib,
    xm_sp_move,
    xm_sp_std,
    xm_st_pos,
    erreur;

    private final ImageIcon icon;

    private Icons() {

        // Underscores become hyphens, so audio_volume_muted loads "/img/audio-volume-muted.png".
        icon = loadIcon(name().replace('_', '-') + ".png");
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public ImageIcon getGrayIcon() {
        return toGray(icon);
    }

    // HELPER //

    private static ImageIcon loadIcon(final String iconName) {
        final String iconePath = "/img/";
        final URL url = Icons.class.getResource(iconePath + iconName);
        // A missing resource leaves the constant's icon null instead of failing enum
        // initialization.
        if (url == null) {
            return null;
        }
        return new ImageIcon(url);
    }

    public static ImageIcon toGray(final ImageIcon icon) {
        return new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
    }

}
