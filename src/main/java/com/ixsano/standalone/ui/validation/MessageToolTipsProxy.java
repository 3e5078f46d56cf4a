/*
 * Caches one MessageToolTip per component in a static map shared by every view, so the bubble
 * layout is not rebuilt on each paint. A cached bubble is reused while its message text and type
 * match, and is rebuilt and replaced otherwise.
 */
package com.ixsano.standalone.ui.validation;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JComponent;

/**
 * Gère l'ensemble des mes {@link MessageToolTip} associées au validation des éléments de la fenêtre.
 * 
 */
public class MessageToolTipsProxy {

    private static final Map<JComponent, MessageToolTip> messageToolTipsMap = new HashMap<JComponent, MessageToolTip>();

    public static MessageToolTip getMessageToolTipForComponent(final JComponent component, final Graphics2D g2,
            final JComponent view, final Point startingPoint, final MessageInfo message)
            throws MissingPaintInfoForComponentException {

        MessageToolTip toolTip = messageToolTipsMap.get(component);

        // Objects.equals tolerates null text, but message itself must be non-null; g2 and
        // startingPoint are not compared, so a reused bubble keeps the ones it was built with.
        if (toolTip == null || !Objects.equals(message.getMessage(), toolTip.getMessageInfo().getMessage()) || toolTip.getMessageInfo().getType() != message.getType()) {
            // Surveillance du redimensionnement de la fenêtre
            if (toolTip == null) view.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(final ComponentEvent event) {
                    // A resize drops the cached entry and unregisters this listener, so the next
                    // call rebuilds the bubble for the new view width and registers a fresh
                    // listener.
                    messageToolTipsMap.remove(component);
                    view.removeComponentListener(this);
                }
            });

            toolTip = new MessageToolTip(g2, component, view, startingPoint, message);
            messageToolTipsMap.put(component, toolTip);
        }

        return toolTip;
    }
}
