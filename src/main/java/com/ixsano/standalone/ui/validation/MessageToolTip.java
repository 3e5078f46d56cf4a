package com.ixsano.standalone.ui.validation;

import com.ixsano.standalone.ui.util.UIResources;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Gère le message à afficher à l'utilisateur pour un composant donné.
 * 
 */
public class MessageToolTip {

    /**
     * Each type carries the text color returned by MessageToolTip.getForeground. The type also
     * selects placement and background in build.
     */
    public enum MessageType {

        INFO(Color.BLUE), 
        ERROR(Color.BLACK);
        private Color foreground;
        MessageType(final Color foreground) { 
            this.foreground = foreground;
        }
    };

    /**
     * Objet Graphics pour le dessin
     */
    private final Graphics2D g2;

    /** Le message vers le monde */
    private final MessageInfo messageInfo;

    /** Le composant associé au panel */
    private final JComponent associatedComponent;

    /** La vue associée au Panel */
    private final JComponent associatedView;

    /** Le point de départ de la bulle */
    private final Point startingPoint;

    /** La police utilisé pour le message */
    private static final Font messageFont = new Font(null, Font.PLAIN, 11);

    /** La metrique associée à la police */
    private FontMetrics fm;

    /** L'image à affichée dans la bulle si besoin était (message de type erreur). */
    private static final BufferedImage invalidIcon = UIResources.getInvalidIcon();
    /** La zone du message. */
    private final Rectangle messageZone = new Rectangle();

    /** Les lignes du message (plusieurs si le message est découpé). */
    private final List<String> messageLines = new ArrayList<String>();

    /** Le paint utilisé pour le background */
    private Paint gp;

    // ///////////////////////////////////////////////////////////////////
    // CONSTRUTEURS
    // ///////////////////////////////////////////////////////////////////
    /**
     * Construction de la {@link MessageToolTip}.
     * 
     * @param g2 Le contexte graphique de la vue associée à ce composant
     * @param associatedComponent Le composat associé
     * @param associatedView La vue associé à cette {@link MessageToolTip}, qui limite la largeur de la bulle.
     * @param startingPoint Le point de départ de la bulle (coin haut gauche de l'icone d'erreur).
     * @param message Le message.
     * @throws MissingPaintInfoForComponentException
     */
    MessageToolTip(final Graphics2D g2, final JComponent associatedComponent, final JComponent associatedView,
            final Point startingPoint, final MessageInfo message)
            throws MissingPaintInfoForComponentException {
        this.g2 = g2;
        messageInfo = message;
        this.associatedComponent = associatedComponent;
        this.associatedView = associatedView;
        this.startingPoint = startingPoint;
        build();
    }

    /**
     * Construction effective du message et sa bulle associée.
     * 
     * @throws MissingPaintInfoForComponentException
     */
    private void build() throws MissingPaintInfoForComponentException {

        // Dans le doute on lance une erreur!
        if (associatedComponent == null || g2 == null || messageInfo == null || messageInfo.getMessage() == null || associatedView == null) {
            // Any missing input aborts construction. The exception carries this half-built
            // instance, whose zone and lines are still empty.
            throw new MissingPaintInfoForComponentException(this);
        }

        ////// DECLARATION ET CALCUL DES VARIABLES ////

        final String message = messageInfo.getMessage();
        // Graphics
        g2.setFont(messageFont);
        // The font is set before reading metrics, so the widths below match the font the bubble is
        // drawn with.
        fm = g2.getFontMetrics();
        Insets insets = associatedComponent.getInsets();

        // ERROR bubbles go below the component, near the icon. INFO bubbles go 10 px right of the
        // component, at the starting height.
        if (messageInfo.getType() == MessageType.ERROR) {
            // Calcul du coin superieur gauche de la bulle
            final Point imageLocation = new Point(startingPoint.x, startingPoint.y + associatedComponent.getHeight()
                    - insets.bottom - insets.top);

            // For example, with startingPoint (100,40), height 24, insets top and bottom 2 and a
            // 16x16 icon, the image is at (100,60) and the zone at (108,74).
            messageZone.x = imageLocation.x + invalidIcon.getWidth() / 2;
            messageZone.y = imageLocation.y + invalidIcon.getHeight() - 2;
        } else {
            messageZone.x = startingPoint.x + associatedComponent.getWidth() + 10;
            messageZone.y = startingPoint.y;
        }

        // Hauteur, largeur, et marge de la bulle
        messageZone.width = fm.stringWidth(message) + 5;
        // This is one line's height. It is multiplied by the real line count after splitting.
        messageZone.height = fm.getHeight();

        // Position du bord droit de la vue
        final int viewHorizontalEnd = associatedView.getX() + associatedView.getWidth();

        // Nombre de ligne si on fait des retours à la ligne
        int linesCount = messageZone.width / associatedView.getWidth() + 1;

        // Le message doit-il être découpé sur plusieurs lignes
        boolean outOfRange = linesCount > 1;

        // Longueur du message
        final int messageLength = message.length();

        // Only used by the splitting loop below.
        int cutPos = 0;
        ////// DECOUPAGE DU MESSAGE EN LIGNES ///////
        if (outOfRange) {
            int lastPos = 0;
            while (lastPos < messageLength) {
                // The target length is an equal share of characters minus 2. For example, with 60
                // chars, a width of 255 px and a view 200 px wide, linesCount is 2 and each line
                // aims at 28 chars.
                cutPos = lastPos + message.length() / linesCount - 2;

                // Looks back from the target for a space. One found at or before lastPos is
                // ignored below.
                final int spacePos = message.lastIndexOf(" ", cutPos);
                // Past the end, the rest is taken. Otherwise the line breaks at a space after
                // lastPos, or else hard-cuts at least one char so the loop always advances.
                cutPos = (cutPos >= messageLength) ? messageLength : (spacePos > lastPos) ? spacePos : Math.max(cutPos, lastPos + 1);
                messageLines.add(message.substring(lastPos, cutPos));
                // A line ending at a space skips that space, so the next line does not start with
                // it.
                lastPos = (cutPos == spacePos) ? cutPos + 1 : cutPos;
            }

            // Mise à jour des paramètres du message
            linesCount = messageLines.size();
            // The width is recomputed from the widest actual line, and the count may differ from
            // the estimate.
            messageZone.width = getLongerLine(messageLines) + 5;
            // The height grows with the number of lines actually produced.
            messageZone.height *= linesCount ;
        } else {
            // Message à afficher sur une seule ligne.
            messageLines.add(message);
        }

        ////// DETERMINATION SUR QUELLE LARGEUR PASSER ///////
        // Modification de l'affichage en fonction de la distance du bord
        // droit de la vue atteint.
        if (messageZone.x + messageZone.width > viewHorizontalEnd) {
            // Shifts the bubble left so its right edge meets the view's right edge.
            messageZone.x = viewHorizontalEnd - messageZone.width;
        }

        ////// CONSTRUCTION DE LA COULEUR ENGLOBANTE POUR AFFICHER LA BULLE ///////
        if (messageInfo.getType() == MessageType.ERROR) {
            // Construction du GradientPaint
            final Color c1 = new Color(0xf2, 0x81, 0x6a);
            final Color c2 = Color.WHITE;
            // The gradient runs diagonally across the final zone. It is built after the shift so
            // it matches the drawn position.
            gp = new GradientPaint(messageZone.x, messageZone.y, c1, messageZone.x + messageZone.width, messageZone.y + messageZone.height, c2);
        } else {
            final Color c1 = Color.WHITE;
            final Color c2 = Color.CYAN;
            // INFO bubbles get no paint, so getGradientPaint returns null for them.
            gp = null;
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // PROPRIETES
    // ///////////////////////////////////////////////////////////////////
    /** @return {@link #g2} */
    public Graphics2D getG2() {
        return g2;
    }

    /** @return {@link #messageInfo} */
    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    /** @return {@link #associatedComponent} */
    public JComponent getAssociatedComponent() {
        return associatedComponent;
    }

    /** @return {@link #associatedView} */
    public JComponent getAssociatedView() {
        return associatedView;
    }

    /** @return {@link #startingPoint} */
    public Point getStartingPoint() {
        return startingPoint;
    }

    /** @return {@link #messageZone} */
    public Rectangle getMessageZone() {
        return messageZone;
    }

    /** @return {@link #gp} */
    public Paint getGradientPaint() {
        return gp;
    }

   
    /** @return {@link #gp} */
    public Paint getGp() {
        // Same value as getGradientPaint.
        return gp;
    }

    /**
     * @return {@link #messageLines}
     */
    public List<String> getMessageLines() {
        // Returns the internal list itself, so callers' changes affect this bubble.
        return messageLines;
    }

    /**
     * Donne la longueur de la ligne la plus longue. (en gros le nombre de pixels la largeur de la chaine).
     * 
     * @param lignes La liste des lignes du message.
     * @return la longueur de la ligne la plus longue exprimée en nombre de pixels.
     */
    private int getLongerLine(final List<String> lignes) {
        int longerLine = 0;
        int lineLength = 0;
        for (String ligne : lignes) {
            lineLength = fm.stringWidth(ligne);
            // Widths are in pixels from the font metrics set in build. An empty list gives 0.
            longerLine = (longerLine < lineLength) ? lineLength : longerLine;
        }

        return longerLine;
    }

    /**
     * @return {@link #messageFont}
     */
    public Font getFont() {
        return messageFont;
    }

    /**
     * Le message est cliquable si une action a été associé.
     * 
     * @return <code>true</code> si le message a une action associée, <code>false</code> sinon
     */
    public final boolean isClickable() {
        // messageInfo is non-null here, since build throws otherwise.
        return messageInfo.getAction() != null;
    }

    /**
     * Retourne l'action associée au message.
     * 
     * @return L'action associée au message
     */
    public final Action getAction() {
        return messageInfo.getAction();
    }

    /**
     * Couleur à utiliser pour le foreground de la bulle
     * 
     * @return Couleur à utiliser
     */
    public final Color getForeground() {
        // Reads the enum's private field directly, which is allowed because the enum is nested in
        // this class.
        return messageInfo.getType().foreground;
    }

}
