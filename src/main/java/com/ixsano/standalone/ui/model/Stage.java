/*
 * Holds the current and initial positions of the stage axes as bindable properties, and each
 * setter stores its value and fires a change notice for the matching Property constant. Each new
 * instance registers a listener with the notification manager. The listener turns READ_POSITION
 * messages into property writes through messageAttributeToPropertyMap, parsing each value as a
 * float and tagging it with the axis unit from unitList. Static helpers give the unit for an axis,
 * a lazily built map from each configured axis's init property to its position property, and a
 * reflective getter lookup by axis.
 */
package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.StageListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Model object for all stage properties
 */
public class Stage extends AbstractBean {

   private StagePosition x;
   private StagePosition y;
   private StagePosition z;
   private StagePosition r;
   private StagePosition t;
   /**
    * Only w starts non-null, and building it from int 0 gives it the degrees unit. The other axes
    * stay null until a setter runs or a position message arrives.
    */
   private StagePosition w = new StagePosition(0);
   
   private StagePosition initX;
   private StagePosition initY;
   private StagePosition initZ;
   private StagePosition initR;
   private StagePosition initT;

   /**
    * getAxisPosition prefixes a property name with "get" to find its getter, so a name such as "X"
    * resolves to getX. Renaming a constant's name or its getter breaks that lookup.
    */
   public static final Property<Stage> X = Property.create( Stage.class, "X" );
   public static final Property<Stage> Y = Property.create( Stage.class, "Y" );
   public static final Property<Stage> Z = Property.create( Stage.class, "Z" );
   public static final Property<Stage> R = Property.create( Stage.class, "R" );
   public static final Property<Stage> T = Property.create( Stage.class, "T" );   
   public static final Property<Stage> W = Property.create( Stage.class, "W" );

   /**
    * These names are lower camel case ("initX"), unlike the single upper-case letters of the live
    * axes.
    */
   public static final Property<Stage> INIT_X = Property.create( Stage.class, "initX" );
   public static final Property<Stage> INIT_Y = Property.create( Stage.class, "initY" );
   public static final Property<Stage> INIT_Z = Property.create( Stage.class, "initZ" );
   public static final Property<Stage> INIT_R = Property.create( Stage.class, "initR" );
   public static final Property<Stage> INIT_T = Property.create( Stage.class, "initT" );
   
   /**
    * Filled on the first call to getInitPropertiesMap. Its insertion order follows the Config axis
    * order, which is the order StageInitModel builds its items in.
    */
   private final static Map<Property<?>, Property<?>> initPropertiesList = new LinkedHashMap<>();
   
   /**
    * Only X through T are registered, all in microns, so getUnitForAxis returns null for W and for
    * any INIT_ property.
    */
   private final static Map<Property<Stage>, StagePosition.Unit> unitList = new LinkedHashMap<>();
   static {
      unitList.put( Stage.X, StagePosition.Unit.microns );
      unitList.put( Stage.Y, StagePosition.Unit.microns );
      unitList.put( Stage.Z, StagePosition.Unit.microns );
      unitList.put( Stage.R, StagePosition.Unit.microns );
      unitList.put( Stage.T, StagePosition.Unit.microns );
   }
   
   public StagePosition getX() {
      return x;
   }

   public void setX( StagePosition x ) {
      this.x = x;
      firePropertyChanged( X );
   }

   
   public StagePosition getY() {
      return y;
   }

 
   public void setY( StagePosition y ) {
      this.y = y;
      firePropertyChanged( Y );
   }

   
   public StagePosition getZ() {
      return z;
   }

   
   public void setZ( StagePosition z ) {
      this.z = z;
      firePropertyChanged( Z );
   }

   
   public StagePosition getR() {
      return r;
   }

   
   public void setR( StagePosition r ) {
      this.r = r;
      firePropertyChanged( R );
   }

   
   public StagePosition getT() {
      return t;
   }

   
   public void setT( StagePosition t ) {
      this.t = t;
      firePropertyChanged( T );
   }

   
   public StagePosition getW() {
      return w;
   }


   public void setW( StagePosition w ) {
      this.w = w;
      firePropertyChanged( W );
   }


   public StagePosition getInitX() {
      return initX;
   }


   public StagePosition getInitY() {
      return initY;
   }


   public StagePosition getInitZ() {
      return initZ;
   }


   public StagePosition getInitR() {
      return initR;
   }


   public StagePosition getInitT() {
      return initT;
   }


   public void setInitX( StagePosition initX ) {
      this.initX = initX;
      
      firePropertyChanged(INIT_X);
   }


   public void setInitY( StagePosition initY ) {
      this.initY = initY;
      
      firePropertyChanged(INIT_Y);
   }


   public void setInitZ( StagePosition initZ ) {
      this.initZ = initZ;
      
      firePropertyChanged(INIT_Z);
   }


   public void setInitR( StagePosition initR ) {
      this.initR = initR;
      firePropertyChanged(INIT_R);
   }


   public void setInitT( StagePosition initT ) {
      this.initT = initT;
      firePropertyChanged(INIT_T);
   }


   public Stage() {
      
      // add a listener to handle the incoming stage position messages
      NotificationManager.getNotificationManager().addStageListener( new StageListener() {

         @Override
         public void message( Id id, Map<String, String> valueMap ) {
            // Message ids other than READ_POSITION are ignored.
            if ( id == Id.READ_POSITION ) {

               for ( Map.Entry<String, String> entry : valueMap.entrySet() ) {
                  Property<Stage> property = messageAttributeToPropertyMap.get( entry.getKey() );

                  // Keys with no mapping, such as "W" or unknown attributes, are skipped.
                  if ( property == null )
                     continue;

                  // For example, "X" with "12.5" stores StagePosition(12.5, microns) through
                  // Stage.X. Non-numeric text makes parseFloat throw, and the remaining entries
                  // are not processed.
                  property.setValue(Stage.this, new StagePosition( Float.parseFloat( entry.getValue() ), property ) );
               }
            }
         }
      });
   }

   
   public static Map<Property<?>, Property<?>> getInitPropertiesMap() {
      // If Config lists no axes, the map stays empty and is rebuilt on every call.
      if(initPropertiesList.size() < 1) {
         createInitPropertiesList();
      }
      
      return initPropertiesList;
   }
   
   
   public static StagePosition.Unit getUnitForAxis( Property<Stage> axis ) {
      return unitList.get( axis );
   }
   
   
   public StagePosition getAxisPosition(Config.StageAxis axis) {
     
      StagePosition position = null;
      
      try {
         // getMethod finds only public methods. If the lookup or the invocation throws, the
         // exception is swallowed and null is returned.
         Method getMethod = this.getClass().getMethod( "get" + axis.property().getName() );
         
         position = (StagePosition)getMethod.invoke( this );
         
      } catch ( Exception e ) {
         
      }
      
      return position;
   }
   

   /**
    * A map which holds the Property used to decode the stage position messages.
    * Not all properties are supplied via stage messages. Also note, this map does not hold the 'W' property.
    */
   public static HashMap<String,Property<Stage>> messageAttributeToPropertyMap;
   static {
      // This static block runs with class initialisation, before any constructor, so the listener
      // always sees a filled map.
      messageAttributeToPropertyMap = new HashMap<String,Property<Stage>>();
      messageAttributeToPropertyMap.put("X", Stage.X );
      messageAttributeToPropertyMap.put("Y", Stage.Y );
      messageAttributeToPropertyMap.put("Z", Stage.Z );
      messageAttributeToPropertyMap.put("R", Stage.R );
      messageAttributeToPropertyMap.put("T", Stage.T );
   }
   
   
   @Override
   public String toString() {
      // Returns the class name only, not the positions.
      return Stage.class.getSimpleName();
   }
   
   
   private final static void createInitPropertiesList() {
      
      // create properties list
      for(Config.StageAxis axis : Config.getConfig().getStageAxis()) {
         // The key is the init property and the value is the live position property.
         // StageInitModel casts the key and value in that order.
         initPropertiesList.put(axis.initProperty(), axis.property());
      }
   
   }

}
