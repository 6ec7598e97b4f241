/*
 * Exercises the extension's gesture overlay under Robolectric. setUp starts the extension through
 * AirHost, calls initWomGestureDetector and finds the overlay. Each test dispatches synthetic
 * MotionEvents straight to that overlay, then reads the extension's status events in order through
 * next. A listener on the air view records whatever touches the overlay passes on.
 */
package com.example.velocityandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	private AirHost host;
	private ViewGroup overlay;
	/**
	 * Holds copies of the touches that reach the air view, since the framework may recycle an
	 * event once its dispatch ends.
	 */
	private final List<MotionEvent> reachedAir = new ArrayList<MotionEvent>();

	@Before
	public void setUp() throws Exception {
		host = new AirHost(new VelocityExtensionInitializer());
		// The lambda returns add's result, which is true, so the air view consumes every touch it
		// receives.
		host.airView.setOnTouchListener((v, e) -> reachedAir.add(MotionEvent.obtain(e)));
		assertEquals("", host.call("initWomGestureDetector").getAsString());
		// The overlay is the sibling at index 1 under the air view's parent. Every synthetic touch
		// goes to it, never to the air view directly.
		overlay = (ViewGroup) ((ViewGroup) host.airView.getParent()).getChildAt(1);
	}

	@Test
	public void flingAndPinchOnTheOverlayAreReported() throws Exception {
		fling(100, 200, 100, 100);
		// fling(100, 200, 100, 100) moves 100 px up in 40 ms, and the first two fields are the
		// point where it began.
		String[] fling = next(InitWomGestureDetector.PAN_GESTURE_END);
		assertEquals("100.0", fling[0]);
		assertEquals("200.0", fling[1]);

		pinch(300, 450);
		next(InitWomGestureDetector.PINCH_GESTURE_MOVE); // the step that begins the pinch: 1.0
		String[] move = next(InitWomGestureDetector.PINCH_GESTURE_MOVE);
		assertEquals("0", move[2]);
		assertEquals(1.5f, Float.parseFloat(move[3]), 0.01f);
		assertNotNull(next(InitWomGestureDetector.PINCH_GESTURE_END));
	}

	@Test
	public void flingVelocityIsReportedWithTheVerticalSignTurned() throws Exception {
		fling(100, 200, 100, 100);
		String[] up = next(InitWomGestureDetector.PAN_GESTURE_END);
		fling(100, 100, 160, 200);
		String[] downRight = next(InitWomGestureDetector.PAN_GESTURE_END);
		// Moving up lowers screen y yet gives a positive fourth field, and moving down gives a
		// negative one, while the x velocity keeps its sign.
		assertTrue(Float.parseFloat(up[3]) > 0);
		assertTrue(Float.parseFloat(downRight[2]) > 0);
		assertTrue(Float.parseFloat(downRight[3]) < 0);
	}

	@Test
	public void pinchChangeIsTheScaleFactorOverThePreviousOne() throws Exception {
		pinch(300, 450, 540);
		// The move to span 300 begins the pinch and is reported as exactly "1.0". The move to 450
		// then gives 450 / 300 = 1.5.
		assertEquals("1.0", next(InitWomGestureDetector.PINCH_GESTURE_MOVE)[3]);
		float first = Float.parseFloat(next(InitWomGestureDetector.PINCH_GESTURE_MOVE)[3]);
		float second = Float.parseFloat(next(InitWomGestureDetector.PINCH_GESTURE_MOVE)[3]);
		assertEquals(1.5f, first, 0.01f);
		// onScale leaves the detector's factor running from the begin step: 1.8 / 1.5
		assertEquals(1.2f, second, 0.01f);
	}

	@Test
	public void onlySinglePointerTouchesReachTheAirView() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 0, 50, 50);
		touch(MotionEvent.ACTION_UP, 10, 50, 50);
		assertEquals(2, reachedAir.size());

		reachedAir.clear();
		pinch(300, 450);
		for (MotionEvent e : reachedAir) {
			assertEquals(1, e.getPointerCount());
		}
		// Of the whole pinch, only the opening one-finger ACTION_DOWN is passed on. The
		// pointer-down, the two-finger moves and the pointer-up are all withheld.
		assertEquals(MotionEvent.ACTION_DOWN, reachedAir.get(0).getActionMasked());
		assertEquals(1, reachedAir.size());
	}

	private String[] next(String code) throws Exception {
		String[] event = host.nextEvent();
		assertNotNull(event);
		assertEquals(code, event[0]);
		return event[1].split(",");
	}

	private void touch(int action, long time, float x, float y) {
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	private void fling(float x0, float y0, float x1, float y1) {
		// There are five samples, i = 0 to 4, spaced 10 ms apart from (x0, y0) to (x1, y1). The
		// first is a down and the rest are moves, and the up follows at the same 40 ms as the last
		// move.
		for (int i = 0; i <= 4; i++) {
			touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, i * 10,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, 40, x1, y1);
	}

	/** Two fingers 200 px apart spread to each span in turn (the first begins the pinch), then lift. */
	private void pinch(float... spans) {
		pointers(MotionEvent.ACTION_DOWN, 0, 1, 200);
		// The action's pointer index is 1, so the second finger (id 1) goes down, leaving the
		// fingers 200 px apart at x = 100 and x = 300.
		pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 2, 200);
		long time = 20;
		for (float span : spans) {
			pointers(MotionEvent.ACTION_MOVE, time += 10, 2, span);
		}
		pointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), time + 10, 2, spans[spans.length - 1]);
	}

	private void pointers(int action, long time, int count, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 200 + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = 300;
		}
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
