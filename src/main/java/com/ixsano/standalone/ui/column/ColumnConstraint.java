/*
 * Gives, for each place in the column layout, the centre point of a component inside an area of
 * the given width and height. The layout manager centres the component on that point and aligns
 * its label to the same height.
 */
package com.ixsano.standalone.ui.column;

import java.awt.Point;

public enum ColumnConstraint {

  AccVol {
    @Override
    Point getCenterPoint(int width, int height, int componentWidth,
        int componentHeight) {
      // The top edge of the component sits 5 pixels below the top of the area.
      return new Point(width/3, componentHeight/2 + 5);
    }
  },

  BeamCurrent {
    @Override
    Point getCenterPoint(int width, int height, int componentWidth,
        int componentHeight) {
      return new Point(2*width/3, height/3);
    }
  },

  Mag {
    @Override
    Point getCenterPoint(int width, int height, int componentWidth,
        int componentHeight) {
      return new Point(width/3, 7*height/12);
    }
  },

  WorkingDistance {
    @Override
    Point getCenterPoint(int width, int height, int componentWidth,
        int componentHeight) {
      // This is midway between Mag and AbsorbedCurrent. With height 210 and component height 20,
      // Mag y is 122 (1470/12) and AbsorbedCurrent y is 195 (210-10-5), so y is 158.
      int magHeight = ColumnConstraint.Mag
      .getCenterPoint(width, height, componentWidth, componentHeight).y;
      int AbsorbedCurrentHeight = ColumnConstraint.AbsorbedCurrent
        .getCenterPoint(width, height, componentWidth, componentHeight).y;
      return new Point(width / 3, (magHeight + AbsorbedCurrentHeight) / 2);
    }
  },

  AbsorbedCurrent {
    @Override
    Point getCenterPoint(int width, int height, int componentWidth,
        int componentHeight) {
      return new Point(width/3, height-componentHeight/2 - 5);
    }
  },

  MoveFaraday {
    @Override
    Point getCenterPoint(int width, int height, int componentWidth,
        int componentHeight) {
      // Puts the component's right edge at the area's right edge and its top at 0.
      return new Point(width-componentWidth/2, componentHeight/2);
    }
  };

  abstract Point getCenterPoint(int width, int height, int componentWidth, int componentHeight);

}
