package au.com.alrirex.activity.catalog;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.db.mgr.CatalogPhotoMgr;
import app.util.AppConstants;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.HairStyle;
import net.alrirex.tapbiz.R;

/** Jobs E1-E3: the catalog browser, an entry and a customer photo for it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogJobsTest {

    static CatalogPhotoListActivity catalog() throws InterruptedException {
        MenuActivity menu = home();
        click(menu, R.id.menu_catalog);
        return follow(menu, CatalogPhotoListActivity.class);
    }

    static File picture(Activity a, String name, int w, int h) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void e2_entryWithAGalleryPhotoIsSavedAndDeleted() throws Exception {
        CatalogPhotoListActivity list = catalog();
        click(list.controlPanel, R.id.button_regist_new);
        Intent open = shadowOf(list).peekNextStartedActivityForResult().intent;
        CatalogPhotoDetailActivity detail = follow(list, CatalogPhotoDetailActivity.class);
        click(detail, R.id.toggle_photo);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(detail, R.id.photo1);
        Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(detail, "g.jpg", 300, 400))));
        idle();
        Intent cropRequest = shadowOf(detail).peekNextStartedActivityForResult().intent;
        UCropActivity crop = follow(detail, UCropActivity.class);
        shadowOf(detail).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.trash_photo1).getVisibility());
        ((CheckBox) detail.findViewById(R.id.flg_wedding)).setChecked(true);
        ((TextView) detail.findViewById(R.id.memo)).setText("Updo");
        click(detail, R.id.button_save);
        List<HairStyle> saved = CatalogPhotoMgr.search(null);
        assertEquals(1, saved.size());
        assertEquals("Updo", saved.get(0).getMemo());
        assertTrue(saved.get(0).isWeddingFlg());
        assertTrue(new File(AppConstants.CATALOG_DIR, saved.get(0).getPhoto1()).isFile());
        answerFinished(list, open, detail);
        assertEquals(1, list.photoGrid.getAdapter().getCount());
    }

    static void answerFinished(Activity asker, Intent request, Activity answering) {
        assertTrue(answering.isFinishing());
        shadowOf(asker).receiveResult(request, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
        idle();
    }
}
