import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashSet;

import processing.core.PApplet;
import processing.core.PImage;

// drag gift boxes around so the fairy can reach the star

public class sugardum extends PApplet {


  plum m; // the fairy
  gift[] boxes; // gift 
  boolean gameover = false; // WIN!!!!
  long wintime; // time the game was complete
  long timestart; // time the game began
  movesprite star;
  int BOXCOUNT = 30;
  
  int c;

  HashSet<Integer> currentKeys = new HashSet<Integer>();
  gift heldBox = null;
  float heldXoff, heldYoff;
  
  boolean mGoLeft = false;

  
 
  public void setup() {
    frameRate( 30 );

    size( 400, 400 );

    // load in font for the text
    textFont( loadFont("AlbaSuper-48.vlw"), 24 );


    ellipseMode( CENTER ); 
    //starts game
    startgame( );
  }




  public void startgame( ) {
    timestart = millis( );
    star = new movesprite( PApplet.parseInt( random( 300 ) ), 200, "star.gif", 10, 0.99f, 0.5f );
    //plum as hero, star as reward
    m = new plum( 220, 230, "plum.gif", 10, 0.99f, 0.5f );

    boxes = new gift[ BOXCOUNT ];
    for ( int i=0;i<BOXCOUNT;i++ ) {
      //add box with random dimensions
      //               (xstart,ystart, w, h, m, f, r) 
      boxes[ i ] = new gift(  PApplet.parseInt( random( width ) ), PApplet.parseInt( random( height ) ), PApplet.parseInt( random( 20 ) ) + 20, PApplet.parseInt( random( 20 ) ) + 20, 10, 0.8f, 0.5f );
    }
  }




  // record the key events
  public void keyPressed( KeyEvent ke ) {
    currentKeys.add( ke.getKeyCode( ) );
    println( ke.getKeyCode( ) );
    if ( ke.getKeyCode( ) == KeyEvent.VK_SPACE ) {
      // space bar code 32
      if ( gameover ) {
        // restart game
        noLoop( );
        gameover = false;
        startgame( );
        loop( );
      }
      m.jump( );
    }
  }

  public void keyReleased( KeyEvent ke ) {
    currentKeys.remove( ke.getKeyCode( ) );
  }

  public boolean isKeyDown( int keyCode ) {
    return currentKeys.contains( keyCode );
  }




  // when a mouse is pressed
  public void mousePressed( ) {
    //if the mouse click hits within a box, we pick up that box
    for ( int i = 0;i < BOXCOUNT;i++ ) {
      gift box = boxes[ i ];
      // Boxes are tested in array order and the first hit wins. The offset keeps the grab point
      // under the cursor while dragging.
      if ( box.x <= mouseX && mouseX <= box.x + box.w &&
        box.y <= mouseY && mouseY <= box.y + box.h ) {
        heldBox = box;
        heldXoff = box.x - mouseX;
        heldYoff = box.y - mouseY;
        return;
      }
    }
  }

  // when the mouse in released
  public void mouseReleased( ) {
    heldBox = null;
  }

  // when the mouse is dragged
  public void mouseDragged( ) {
    if ( heldBox != null ) {
      float newX = heldXoff + mouseX;
      float newY = heldYoff + mouseY;
      // The speed is set from the old position before x and y move, so a released box keeps flying
      // in the direction of the last drag. A 5 px move gives xs = 10.
      heldBox.xs = 2 * ( newX - heldBox.x );
      heldBox.ys = 2 * ( newY - heldBox.y );
      heldBox.x = newX;
      heldBox.y = newY;
    }
  }




  public void draw( ) {
    // the fairy wanders on her own
    if ( random( 10 ) < 1 ) {
      m.jump( );
    }
    if ( random( 100 ) < 1 ) {
      mGoLeft = !mGoLeft;
      // Flipping the speed together with the flag turns her around at once instead of letting the
      // 0.3 push slowly wear the old speed down.
      m.xs *= -1;
    }
    if ( mGoLeft ) {
      m.xs -= 0.3f;
    }
    else {
      m.xs += 0.3f;
    }

    // gravity
    m.ys += 0.2f;
    for ( int i = 0;i < BOXCOUNT;i++ ) {
      // Boxes fall five times faster than the fairy.
      boxes[ i ].ys += 1;
    }

    m.move( );
    for ( int i = 0;i < BOXCOUNT;i++ ) {
      boxes[ i ].move( );
    }

    m.bounds( );
    for ( int i = 0;i < BOXCOUNT;i++ ) {
      boxes[ i ].bounds( true );
    }
    c++;

    for ( int i = 0;i < BOXCOUNT;i++ ) {
      if ( m.overlap( boxes[ i ], true ) ) {
        m.collide( boxes[ i ] );
      }
    }
    for ( int i = 0;i < BOXCOUNT;i++ ) {
      for ( int j = i + 1;j < BOXCOUNT;j++ ) {
        if ( boxes[ i ].overlap( boxes[ j ], true ) ) {
          boxes[ i ].collide( boxes[ j ] );
        }
      }
    }
    // The second bounds pass is needed because nonoverlap can push a box past a window edge after
    // the first pass.
    for ( int i = 0;i < BOXCOUNT;i++ ) {
      boxes[ i ].bounds( true );
    }

    background( 128 );
    if ( !gameover ) {
      fill( 0 );
      text( "help the sugardum fairy", 10, 30 );
      text( "get to the star", 30, 60 );
      text( "by mouse moving gifts!", 30, 90 );
      text( "your time:" + ( millis( ) - timestart ) / 1000, 30, 120 );
    }
    else {
      fill( 128, 0, 0 );
      text( "you win!", 10, 30 );
      fill( 0, 128, 0 );
      text( "merry christmas!", 10, 60 );
      fill( 128, 0, 0 );
      text( "your time:" + wintime, 10, 90 );
      fill( 0, 128, 0 );
      text( "space to play again!", 10, 120 );
    }

    for ( int i = 0;i < BOXCOUNT;i++ ) {
      boxes[ i ].draw( );
    }
    m.draw( );
    // bows go on top of the fairy
    for ( int i = 0;i < BOXCOUNT;i++ ) {
      boxes[ i ].drawBow( );
    }
    star.draw( );

    if ( !gameover && star.overlap( m ) ) {
      gameover = true;
      // The time is stored in whole seconds.
      wintime = ( millis( ) - timestart ) / 1000;
    }
  }

  public static void main( String[] args ) {
    PApplet.main( new String[] { "sugardum" } );
  }




  // a sprite with speed, friction and rebound
  class movesprite extends sprite {
    float xs, ys; // speed factor

    float mass;
    float friction, rebound; // friction and rebound factors

    // transfer energy from one movesprite to other
    // assume masses are equal
    public void collide( movesprite other ) {
      // swap x-speeds
      float tmp = other.xs;
      other.xs = xs;
      xs = tmp;
      // swap y-speeds
      tmp = other.ys;
      other.ys = ys;
      ys = tmp;

      nonoverlap( other ); // move apart
    }

    /**
     * Sprites are pushed apart along the axis with the smaller overlap, half each. A 4 px
     * horizontal and 10 px vertical overlap moves each sprite 2 px sideways.
     */
    public void nonoverlap( movesprite other ) {
      float pushHoriz = spriteOverlapHoriz( other ).magnitude( );
      float pushVert = spriteOverlapVert( other ).magnitude( );
      if ( pushHoriz < pushVert ) {
        if ( x < other.x ) {
          x = x - ( pushHoriz / 2 );
          other.x = other.x + ( pushHoriz / 2 );
        }
        else {
          x = x + ( pushHoriz / 2 );
          other.x = other.x - ( pushHoriz / 2 );
        }
      } 
      else
        if ( y < other.y ) {
          // When the lower sprite already reaches the floor, it is pinned there and only the upper
          // one is lifted to sit on it, so a stack never sinks through the bottom.
          if ( other.y + other.h >= owner.height ) {
            other.y = owner.height - other.h;//ball jam
            y = other.y - h; // sit on top of other
          } 
          else {
            y = y - ( pushVert / 2 );// lift block
            other.y = other.y + ( pushVert / 2 );// drop other down
          }
        } 
        else {
          if ( y + h >= owner.height ) {
            y = owner.height - h;
            other.y = y - other.h; // other sits on top
          } 
          else {
            y = y + ( pushVert / 2 );
            other.y = other.y - ( pushVert / 2 );
          }
        }
    }





    // apply friction, then step by the speed
    public void move( ) {
      // Friction is applied every frame. At 0.8 a box keeps 80% of its speed per step, and the
      // fairy keeps 99%.
      xs = xs * friction;
      ys = ys * friction;

      x = x + xs;
      y = y + ys;
    }




    /**
     * The flag is ignored. Boxes and the fairy get the same edge handling.
     */
    public void bounds( boolean bumpBoxes ) {
      bounds( );
    }





    //keep x and y inside the window, bouncing off the edges
    public void bounds( ) {
      if ( x < 0 ) {//hit left wall
        x = 0;
        // Rebound only scales the speed, and abs sets its direction away from the wall. With
        // rebound 0.5, xs -8 becomes 4.
        xs = abs( xs ) * rebound;
      }
      if ( x + w > owner.width ) {//hit right 
        x = owner.width - w;
        xs = abs( xs ) * -rebound;
      }
      if ( y < 0 ) {//hit top
        y = 0;
        ys = abs( ys ) * rebound;
      }
      if ( y + h > owner.height ) {//hit bottom
        y = owner.height - h;
        ys = abs( ys ) * -rebound;
      }
    }

    movesprite( int x, int y, String img, float mass, float f, float r ) {
      super( x, y, img );
      friction = f;
      this.mass = mass;
      rebound = r;
    }

    movesprite( int x, int y, String[] imgs, float mass, float f, float r ) {
      super( x, y, imgs );
      friction = f;
      this.mass = mass;
      rebound = r;
    }
  }
  
  
  class plum extends movesprite {
    /**
     * The fairy only separates from what she hits and never swaps speeds, so boxes do not knock
     * her around.
     */
    public void collide( movesprite other ) {
      nonoverlap( other );
    }

    public void jump() {
      //only when at the floor or on/near a box
      if ( y + h >= owner.height - 2 ) {
        ys = -15;
      }
      for ( int i = 0;i < BOXCOUNT;i++ ) {
        if ( spriteOverlapHoriz( boxes[ i ] ) != null ) {
          if ( y + h >= boxes[ i ].y - 20 ) {
            ys = -15;
          }
        }
      }
    }

    plum( int x, int y, String img, float mass, float f, float r ) {
      super( x, y, img, mass, f, r );
    }
  }




  // a draggable gift box with a ribbon and a bow
  class gift extends movesprite {
    public void draw( ) {
      owner.noStroke( );
      owner.fill( color1 );
      owner.rect( x, y, w, h );
      owner.fill( color2 );
      // Ribbons are a quarter of the box, centred, using integer division. For w = 30, the band
      // starts at 11 and is 7 wide.
      owner.rect( x + 3 * w / 8, y, w / 4, h );
      owner.rect( x, y + 3 * h / 8, w, h / 4 );
    }
    public void drawBow( ) {
      owner.noStroke( );
      owner.fill( color2 );
      float bowSize = w / 4;
      // The bow is centred half its size above the top edge.
      owner.ellipse( x + w / 2, y - bowSize * 0.5f, bowSize, bowSize );
    }
    int color1, color2;

    gift( int x, int y, int w, int h, float m, float f, float r ) {
      // The image only feeds the sprite constructor. Width and height are then replaced by the
      // random box size, and the box is drawn as rectangles.
      super( x, y, "lin.gif", m, f, r );
      this.x = x;
      this.y = y;
      this.w = w;
      this.h = h;
      friction = f;
      mass = m;
      rebound = r;
      
      //random box and ribbon colours
      color1 = color( random( 255 ), random( 255 ), random( 255 ) );
      color2 = color( random( 255 ), random( 255 ), random( 255 ) );
    }
  }





  // an int that remembers the object it came from, so it can be sorted
  
  class intWithRef implements Comparable<intWithRef> {
    int val;
    Object src;

    public int compareTo( intWithRef other ) {
      // Lower values sort first.
      return val - other.val;
    }

    intWithRef( int v, Object p ) {
      val = v;
      src = p;
    }
  }

  // a class to keep ranges
  class intRange {
    int min;
    int max;

    public int magnitude( ) {
      return abs( max - min );
    }

    intRange( int v1, int v2 ) {
      // The arguments may come in either order, and min ≤ max always holds.
      min = ( v1 < v2 ) ? v1 : v2;
      max = ( v1 > v2 ) ? v1 : v2;
    }
  }





  class sprite {
    final sugardum owner = sugardum.this; // the sketch this sprite draws into
    float x, y;
    int w, h; // calc from image
    int framecount, currentframe;
    PImage[] img;
    
    public void init( int x, int y, String[] imgs ) {
      //initial position
      this.x = x; 
      this.y = y;


      //load frames
      img = new PImage[ imgs.length ];
      for ( int i = 0; i < imgs.length; i++ )
        img[ i ] = owner.loadImage( imgs[ i ] );


      changeframe( 0 );
    }

    public void changeframe( int n ) {
      //switch to certain frame 
      currentframe = n;
      // Changing frames resets w and h from the image.
      w = img[ currentframe ].width;
      h = img[ currentframe ].height;
    }

      //draws sprite at x and y
    public void draw( ) {
      owner.image( img[ currentframe ], x, y );
    }

    //pixel of the current frame at screen location (px, py)
    public int pixelAtPhysicalLocation( int px, int py ) {
      int relx = px - PApplet.parseInt( x );
      int rely = py - PApplet.parseInt( y );

      // The caller must keep px and py inside the current frame, or the index leaves the pixel
      // array.
      return img[ currentframe ].pixels[ relx + rely * w ];
    }

    //pixel-exact overlap
    public boolean overlap( sprite other ) {
      return overlap( other, false );
    }


    //calcfast only checks the bounding boxes, not the image pixels
    public boolean overlap( sprite other, boolean calcfast ) {

      intRange vert = spriteOverlapVert( other );
      intRange horiz = spriteOverlapHoriz( other );
      if ( vert != null && horiz != null ) {
        if ( calcfast ) {
          return true;
        } 
        else {
          for ( int px = horiz.min; px < horiz.max; px++ ) {
            for ( int py = vert.min; py < vert.max; py++ ) {
              // A pixel counts as solid only when its alpha is above 128 in both images.
              if ( owner.alpha( pixelAtPhysicalLocation( px, py ) ) > 128 &&
                owner.alpha( other.pixelAtPhysicalLocation( px, py ) ) > 128 ) {
                return true;
              }
            }
          }
          return false;
        }
      } 
      else {
        return false;
      }
    }

    public intRange spriteOverlapHoriz( sprite other ) {
      //sort both sprites' edges left to right
      sprite me = this;
      intWithRef[] boxes = new intWithRef[ 4 ];
      boxes[ 0 ] = new intWithRef( PApplet.parseInt( me.x ), me );
      boxes[ 1 ] = new intWithRef( PApplet.parseInt( me.x + me.w ), me );
      boxes[ 2 ] = new intWithRef( PApplet.parseInt( other.x ), other );
      boxes[ 3 ] = new intWithRef( PApplet.parseInt( other.x + other.w ), other );
      // Arrays.sort on objects is stable, so equal edges keep this order. Whether touching edges
      // count as overlap can therefore depend on which sprite is this.
      Arrays.sort( boxes );
      //both lowest edges from the same sprite: no overlap
      if ( boxes[ 0 ].src == boxes[ 1 ].src ) {
        return null;
      } 
      else {
        // The overlap lies between the two middle edges. For me at 0..30 and other at 20..50 this
        // gives 20..30, magnitude 10.
        return new intRange( boxes[ 1 ].val, boxes[ 2 ].val );
      }
    }

    public intRange spriteOverlapVert( sprite other ) {
      //sort both sprites' edges top to bottom
      sprite me = this;

      intWithRef[] boxes = new intWithRef[ 4 ];
      boxes[ 0 ] = new intWithRef( PApplet.parseInt( me.y ), me );
      boxes[ 1 ] = new intWithRef( PApplet.parseInt( me.y + me.h ), me );
      boxes[ 2 ] = new intWithRef( PApplet.parseInt( other.y ), other );
      boxes[ 3 ] = new intWithRef( PApplet.parseInt( other.y + other.h ), other );

      Arrays.sort( boxes );

      //both lowest edges from the same sprite: no overlap
      if ( boxes[ 0 ].src == boxes[ 1 ].src ) {
        return null;
      } 
      else {
        //the overlap lies between the two middle edges
        return new intRange( boxes[ 1 ].val, boxes[ 2 ].val );
      }
    }

    sprite( int x, int y, String img ) {
      String[] imgs = new String[ 1 ];
      imgs[ 0 ] = img;
      init( x, y, imgs );
    }


    //several frames
    sprite( int x, int y, String[] imgs ) {
      this.init( x, y, imgs );
    }
  }




}
