/*
 * Puts two widgets into bare Robolectric activities, with native graphics so that real bitmaps
 * decode. The first test adds ContactsTest.PICTURE twice to a GridCameraView, deletes the second
 * picture through its cell's dialog, and checks that the reused cell no longer opens that menu.
 * The second test copies the picture into the cache under the book id and waits for ResultAdapter
 * to show it as the cover.
 */
package com.cysaro.edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cysaro.R;
import com.cysaro.edu.response.model.BookInfoResponse;
import com.cysaro.edu.service.Host;
import com.cysaro.imageloader.ResultAdapter;
import com.cysaro.view.GridCameraView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The picture grid and the book list's covers, which no screen holds yet, each in a plain activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	@Test
	public void aDeletedPicturesCellComesBackAsTheAddCellWithoutItsMenu() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		GridCameraView grid = new GridCameraView(screen);
		screen.setContentView(grid);
		grid.addImage(ContactsTest.PICTURE);
		grid.addImage(ContactsTest.PICTURE);
		// Lets the grid lay out its cells before getChildAt is used.
		ShadowLooper.idleMainLooper();
		GridView cells = (GridView) grid.findViewById(R.id.groupPics);
		View second = cells.getChildAt(1);
		second.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the cell's menu removes the picture, leaving one file.
		shadowOf(menu).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, grid.getFiles().size());
		// The same view object stays at position 1 and now serves as the add cell.
		assertSame(second, cells.getChildAt(1));
		second.performClick();
		// The second tap raised no new dialog, because the latest dialog is still the old menu.
		assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theBookListShowsTheBooksCover() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The adapter looks for the cover in the cache dir by book id, so the copy is named b1.
		Files.copy(new File(ContactsTest.PICTURE).toPath(), new File(screen.getCacheDir(), "b1").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		BookInfoResponse book = new BookInfoResponse();
		book.setBookId("b1");
		final ImageView cover = (ImageView) new ResultAdapter(Arrays.asList(book), screen, screen.getCacheDir())
				.getView(0, null, null).findViewById(R.id.bookImg);
		Host.await(new Host.Check() {
			public boolean ok() {
				// The cover is set after getView returns, so the test polls until a bitmap of the
				// expected width is shown.
				return ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 96;
			}
		});
		assertEquals(96, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
	}
}
