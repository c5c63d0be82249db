/*
 * Drives the image picker end to end under Robolectric. setUp seeds MediaStoreFake with three
 * plain pictures and configures the shared ImagePicker. openGrid builds the grid activity from the
 * intent the picker started, and the tests click its cells and check the toast, button text and
 * result extras. The preview test lays the pager's window out at 320 by 480 so pages get real
 * positions. It then pinches the current PhotoImageView, reads its matrix scale, and hands the
 * pager's result back to the grid. Because the picker is a singleton that the activities also use,
 * setUp resets its mode and options before each test.
 */
package com.webank.mbank.baseui.imagepicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.webank.cfasdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import imagepicker.DefaultImageLoader;
import imagepicker.ImagePicker;
import imagepicker.model.MediaItem;
import photo.PhotoImageView;
import testing.Await;

/** The image picker as a library: grid over the media store, limit, preview pager, result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePickerTest {
    /**
     * One instance shared with the grid and pager activities, so its selection outlives a single
     * screen; the first test relies on this when it reopens the grid.
     */
    private final ImagePicker picker = ImagePicker.getInstance();
    /**
     * Paths in insertion order; index 2 (c.png) carries the largest date_added, so it is the
     * newest picture.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        MediaStoreFake.install();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            // Each picture is a plain 40 by 40 white square; the null text means no QR code is
            // drawn.
            paths.add(MediaStoreFake.addPicture(MediaStoreFake.picture(null, 40), name));
        }
        picker.resetMode();
        picker.setAutoReturn(false);
        // With auto return off and a limit of 2, a third check is refused and sending needs the
        // send button.
        picker.setMaxCount(2);
        picker.setImageLoader(new DefaultImageLoader());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ImageGridActivity openGrid() throws Exception {
        // Request code 7; Robolectric only records the started intent, so the test builds the grid
        // activity from it itself.
        picker.pickImages(host, 7);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        // The grid loads its cells asynchronously, so this waits until the adapter holds all three
        // pictures.
        Await.until("the three pictures in the grid", () -> cells(grid).getAdapter().getCount() >= 3);
        return grid;
    }

    private static GridView cells(Activity grid) {
        return grid.findViewById(R.id.grid);
    }

    private static View cell(Activity grid, int position) {
        // Builds a fresh cell view for the position with no recycled view, so clicks on it go to
        // the listeners bound for that position.
        return cells(grid).getAdapter().getView(position, null, cells(grid));
    }

    @Test
    public void picksUpToTheLimitNewestFirstAndStartsEmptyNextTime() throws Exception {
        ImageGridActivity grid = openGrid();
        cell(grid, 0).findViewById(R.id.btn_check).performClick();
        cell(grid, 1).findViewById(R.id.btn_check).performClick();
        // This third check exceeds the limit of 2, so it only raises the toast, and the send
        // button still counts two.
        cell(grid, 2).findViewById(R.id.btn_check).performClick();
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("发送(2)", ((TextView) grid.findViewById(R.id.btn_pick_ok)).getText().toString());

        grid.findViewById(R.id.btn_pick_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        ArrayList<?> result = (ArrayList<?>) shadowOf(grid).getResultIntent().getSerializableExtra("extra_image_item");
        assertEquals(2, result.size());
        // The result is newest first: grid position 0 is c.png (paths index 2) and position 1 is
        // b.png.
        assertEquals(paths.get(2), ((MediaItem) result.get(0)).getPath());
        assertEquals(paths.get(1), ((MediaItem) result.get(1)).getPath());

        ImageGridActivity again = openGrid();
        // The reopened grid starts with no selection, so delivering the result cleared the
        // picker's selected items.
        assertEquals(0, picker.getSelectedItems().size());
        cell(again, 2).findViewById(R.id.btn_check).performClick();
        assertEquals(1, picker.getSelectedItems().size());
    }

    @Test
    public void previewZoomsOnPinchAndItsSendClosesTheGrid() throws Exception {
        ImageGridActivity grid = openGrid();
        // Clicking the image rather than its check box opens the preview at position 1, which is
        // why the title reads 2/3.
        cell(grid, 1).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivityForResult().intent;
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        View decor = pager.getWindow().getDecorView();
        // Without a measure and layout pass the ViewPager places no pages, and currentPage could
        // not match a page's left edge to the scroll offset.
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 480);
        assertEquals("2/3", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());

        PhotoImageView photo = currentPage(pager.findViewById(R.id.pager));
        float before = scaleOf(photo);
        pinch(photo, 160, 200);
        // The fingers spread from 200 to 500 px, a ratio of 2.5; the check only asks for more than
        // 1.5 times the starting scale.
        assertTrue(scaleOf(photo) > before * 1.5f);

        pager.findViewById(R.id.cb_check).performClick();
        pager.findViewById(R.id.btn_pick_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        assertEquals(paths.get(1), picker.getSelectedItems().get(0).getPath());
        // Robolectric does not route results between activities, so the pager's result intent is
        // handed to the grid, which then finishes with RESULT_OK too.
        shadowOf(grid).receiveResult(intent, Activity.RESULT_OK, shadowOf(pager).getResultIntent());
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
    }

    /**
     * ViewPager also keeps neighbouring pages as children, so the shown page is the one whose left
     * edge equals the pager's scroll offset.
     */
    private static PhotoImageView currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof PhotoImageView && page.getLeft() == pager.getScrollX()) {
                return (PhotoImageView) page;
            }
        }
        throw new AssertionError("no current page");
    }

    private static float scaleOf(ImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        // MSCALE_X is the horizontal scale among the matrix's nine values; the pinch is
        // horizontal, so this follows the zoom.
        return v[Matrix.MSCALE_X];
    }

    /** Two fingers moving apart around (x, y), from 200 to 500 px. */
    private static void pinch(View view, float x, float y) {
        // Event times advance in steps of 10 ms, and every event shares down time 0, so they form
        // one gesture.
        long t = 0;
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x - 100, y));
        // The pointer index 1 is shifted into the action bits, so this marks the second finger
        // going down.
        view.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y));
        for (int i = 1; i <= 6; i++) {
            // Each step moves both fingers 25 px outwards; at i = 6 each finger is 250 px from x,
            // so they are 500 px apart.
            view.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_MOVE, x - 100 - 25 * i, y, x + 100 + 25 * i, y));
        }
        // The second finger lifts at the final spread, and the last event carries only the first
        // finger.
        view.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 250, y, x + 250, y));
        view.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_UP, x - 250, y));
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        // Each (x, y) pair becomes one pointer, with id equal to its index, matching the pointer
        // index used in the actions.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The touchscreen source and finger tool type make the view treat these as ordinary finger
        // touches.
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
