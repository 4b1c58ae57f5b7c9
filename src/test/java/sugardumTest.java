/*
 * Launches one sugardum sketch for the whole class, stops its draw loop once a few frames have
 * run, and then calls its handlers and physics methods straight from the test thread. Every test
 * shares the static sketch, so newGame rebuilds the world before each one, and each test then sets
 * the positions and speeds it checks by hand. parkBoxes and key are helpers: one puts the gifts on
 * the floor, the other sends made-up key events through keyPressed and keyReleased.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

// starts the real sketch under a display, stops its loop and drives its own handlers
public class sugardumTest {
  /**
   * shared by all tests, so whatever one test leaves behind is still there for the next
   */
  static sugardum s;

  @BeforeClass
  public static void start( ) throws Exception {
    s = new sugardum( );
    PApplet.runSketch( new String[] { "sugardum" }, s );
    // waits up to 300 × 50 ms = 15 s for three frames, so setup has finished and width, height and
    // the font are ready
    for ( int i = 0; i < 300 && s.frameCount < 3; i++ ) {
      Thread.sleep( 50 );
    }
    // with the loop stopped the animation thread no longer calls draw, so only the tests change
    // the world; the sleep lets any frame in progress finish
    s.noLoop( );
    Thread.sleep( 200 );
  }

  @Before
  public void newGame( ) {
    // cleared first so a win left by an earlier test does not carry into the new game
    s.gameover = false;
    s.startgame( );
  }

  // every gift to the floor, out of the way of the fairy and the star
  void parkBoxes( ) {
    for ( sugardum.gift b : s.boxes ) {
      b.x = 300;
      // y = height - h rests each gift's bottom edge on the floor
      b.y = s.height - b.h;
      b.xs = b.ys = 0;
    }
  }

  void key( int id, int code ) {
    // the key code is also used as the key char, so 32 is a space
    KeyEvent ke = new KeyEvent( s, id, 0, 0, code, (char) code );
    if ( id == KeyEvent.KEY_PRESSED ) {
      s.keyPressed( ke );
    }
    else {
      s.keyReleased( ke );
    }
  }

  @Test
  public void startLoadsFontAndMakesTheWorld( ) {
    assertEquals( 400, s.width );
    assertEquals( 400, s.height );
    assertNotNull( s.g.textFont );
    assertNotNull( s.m );
    assertEquals( 200, s.star.y, 0 );
    assertEquals( 30, s.boxes.length );
    for ( sugardum.gift b : s.boxes ) {
      assertTrue( b.x >= 0 && b.x < s.width && b.y >= 0 && b.y < s.height );
      assertTrue( b.w >= 20 && b.w < 40 && b.h >= 20 && b.h < 40 );
    }
  }

  @Test
  public void dragMovesTheFirstBoxUnderTheMouse( ) {
    parkBoxes( );
    sugardum.gift first = s.boxes[ 2 ];
    // gifts 2 and 7 sit at the same spot, and the press must pick 2, the earlier one in the array
    first.x = first.y = s.boxes[ 7 ].x = s.boxes[ 7 ].y = 100;
    s.mouseX = 105;
    s.mouseY = 108;
    s.mousePressed( );
    assertSame( first, s.heldBox );
    s.mouseX = 150;
    s.mouseY = 130;
    s.mouseDragged( );
    // the grab offset (5, 8) is kept: 150 - 5 = 145 and 130 - 8 = 122; the speeds are twice the
    // move, 45 × 2 = 90 and 22 × 2 = 44
    assertEquals( 145, first.x, 0 );
    assertEquals( 122, first.y, 0 );
    assertEquals( 90, first.xs, 0 );
    assertEquals( 44, first.ys, 0 );
    s.mouseReleased( );
    assertNull( s.heldBox );

    // a press on empty space holds nothing, so the next drag must not move any gift
    s.mouseX = 50;
    s.mouseY = 250;
    s.mousePressed( );
    assertNull( s.heldBox );
    s.mouseX = 145;
    s.mouseY = 122;
    s.mouseDragged( );
    assertEquals( 145, first.x, 0 );
    assertEquals( 122, first.y, 0 );
  }

  @Test
  public void drawAppliesGravityAndMovesTheFairy( ) {
    float mx = s.m.x, my = s.m.y, boxesY = 0;
    for ( sugardum.gift b : s.boxes ) {
      boxesY += b.y;
    }
    for ( int i = 0; i < 5; i++ ) {
      s.draw( );
    }
    float after = 0;
    for ( sugardum.gift b : s.boxes ) {
      after += b.y;
    }
    // the y values are summed because gifts already on the floor cannot fall any further
    assertTrue( after > boxesY );
    assertTrue( s.m.x != mx || s.m.y != my );
  }

  @Test
  public void spaceJumpsOnlyWhenStandingAndRestartsAfterAWin( ) throws Exception {
    parkBoxes( );
    s.m.x = 20;
    s.m.y = 50;
    // at y = 50 she is in the air, so the key is recorded but no jump starts
    key( KeyEvent.KEY_PRESSED, 32 );
    assertEquals( 0, s.m.ys, 0 );
    assertTrue( s.isKeyDown( 32 ) );
    key( KeyEvent.KEY_RELEASED, 32 );
    assertFalse( s.isKeyDown( 32 ) );

    s.m.y = s.height - s.m.h;
    key( KeyEvent.KEY_PRESSED, 32 );
    assertEquals( -15, s.m.ys, 0 );

    // standing on a gift she jumps up too
    s.m.x = 300;
    s.m.y = s.boxes[ 0 ].y - s.m.h;
    s.m.ys = 0;
    key( KeyEvent.KEY_PRESSED, 32 );
    assertEquals( -15, s.m.ys, 0 );

    sugardum.gift[] old = s.boxes;
    s.gameover = true;
    // -1 lets the last check show that the restart set a new start time
    s.timestart = -1;
    key( KeyEvent.KEY_PRESSED, 32 );
    // stopped again in case the restart started drawing again
    s.noLoop( );
    Thread.sleep( 100 );
    assertFalse( s.gameover );
    assertNotSame( old, s.boxes );
    assertTrue( s.timestart >= 0 );
  }

  @Test
  public void fairyOnTheStarWins( ) {
    parkBoxes( );
    s.m.x = s.star.x;
    s.m.y = s.star.y - 5;
    s.m.xs = s.m.ys = 0;
    // a start 5000 ms back gives a win time of at least 5
    s.timestart = s.millis( ) - 5000;
    s.draw( );
    assertTrue( s.gameover );
    assertTrue( s.wintime >= 5 );
    // the time of the win stays while she is still on the star
    long won = s.wintime;
    // moving the start back further would raise a freshly computed time, so an equal value shows
    // the first one was kept
    s.timestart -= 5000;
    s.draw( );
    assertEquals( won, s.wintime );
  }

  @Test
  public void boundsBounceWithTheReboundFactor( ) {
    sugardum.gift b = s.boxes[ 0 ];
    b.x = -5;
    b.y = s.height;
    b.xs = -4;
    b.ys = 6;
    // -5 clamps to 0 and height clamps to height - h; the speeds flip and halve, -4 → 2 and 6 → -3
    b.bounds( true );
    assertEquals( 0, b.x, 0 );
    assertEquals( s.height - b.h, b.y, 0 );
    assertEquals( 2, b.xs, 0 );
    assertEquals( -3, b.ys, 0 );

    b.x = s.width;
    b.y = -5;
    // the call with no argument halves as well: 2 → -1 and -3 → 1.5
    b.bounds( );
    assertEquals( s.width - b.w, b.x, 0 );
    assertEquals( 0, b.y, 0 );
    assertEquals( -1, b.xs, 0 );
    assertEquals( 1.5f, b.ys, 0 );
  }

  @Test
  public void collisionsSwapSpeedsAndPushApart( ) {
    sugardum.gift a = s.boxes[ 0 ], b = s.boxes[ 1 ];
    a.w = a.h = b.w = b.h = 20;
    a.x = 100;
    b.x = 110;
    a.y = b.y = 100;
    a.xs = 1;
    b.xs = 3;
    // 20-wide gifts 10 apart overlap by 10, so each moves 5 (100 → 95, 110 → 115) and the two x
    // speeds swap
    a.collide( b );
    assertEquals( 95, a.x, 0 );
    assertEquals( 115, b.x, 0 );
    assertEquals( 3, a.xs, 0 );
    assertEquals( 1, b.xs, 0 );

    // gifts that overlap more across than up and down are pushed apart by the height they share
    b.x = a.x;
    a.y = 100;
    b.y = 114;
    a.collide( b );
    assertEquals( 97, a.y, 0 );
    assertEquals( 117, b.y, 0 );
    a.y = 114;
    b.y = 100;
    a.collide( b );
    assertEquals( 117, a.y, 0 );
    assertEquals( 97, b.y, 0 );

    // the lower gift on the floor stays there, the other sits on top
    b.x = a.x;
    // b sinks 5 below the floor, so it is clamped to height - 20, a is set on top of it at height
    // - 40, and the y speeds swap
    b.y = s.height - 15;
    a.y = b.y - 15;
    a.ys = 2;
    b.ys = 4;
    a.collide( b );
    assertEquals( s.height - 20, b.y, 0 );
    assertEquals( s.height - 40, a.y, 0 );
    assertEquals( 4, a.ys, 0 );
    assertEquals( 2, b.ys, 0 );

    // the fairy is only pushed apart
    s.m.x = b.x - s.m.w + 4;
    s.m.y = b.y;
    s.m.xs = 2;
    s.m.collide( b );
    // an overlap of 4 is split 2 and 2, and neither x speed changes
    assertEquals( 77, s.m.x, 0 );
    assertEquals( 97, b.x, 0 );
    assertEquals( 2, s.m.xs, 0 );
    assertEquals( 3, b.xs, 0 );
  }

  @Test
  public void overlapByBoxesOrByPixels( ) {
    s.m.x = s.star.x;
    s.m.y = s.star.y;
    assertTrue( s.star.overlap( s.m ) );
    // a blank ARGB frame means no pixels can touch; the true flag tests the boxes only, so it
    // still finds an overlap
    s.star.img[ 0 ] = s.createImage( s.star.w, s.star.h, PApplet.ARGB ); // see-through
    assertTrue( s.star.overlap( s.m, true ) );
    assertFalse( s.star.overlap( s.m ) );

    s.m.x = s.star.x + 100;
    // 100 to the right gives no horizontal overlap; 100 below gives no vertical overlap while x
    // still lines up
    assertNull( s.star.spriteOverlapHoriz( s.m ) );
    assertFalse( s.star.overlap( s.m, true ) );
    s.m.x = s.star.x;
    s.m.y = s.star.y + 100;
    assertNull( s.star.spriteOverlapVert( s.m ) );
    assertNotNull( s.star.spriteOverlapHoriz( s.m ) );
  }
}
