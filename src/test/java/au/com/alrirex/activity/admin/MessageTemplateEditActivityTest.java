/*
 * Opens the confirmation-type template list, follows its one row into the editor, fills in a body
 * and a phone number, checks the SMS test-send intent, then saves and checks that the list grows.
 * The list activity is kept through a controller so that it can be paused and resumed after the
 * editor finishes, which is what makes its adapter show the saved template.
 */
package au.com.alrirex.activity.admin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.db.mgr.MessageTemplateRepository;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.MessageTemplate;
import au.com.alrirex.util.widget.ImageEditText;
import net.alrirex.tapbiz.R;

/** The declared template list adds a template through the editor, which test-sends it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTemplateEditActivityTest {

    @Test
    public void addedTemplateIsSavedListedAndTestSent() {
        AppFlow.home();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageTemplateListActivity.class)
                .putExtra("templateType", MessageTemplate.MessageTemplateType.CONFIRMATION.ordinal());
        ActivityController<MessageTemplateListActivity> controller = Robolectric.buildActivity(MessageTemplateListActivity.class, open).setup();
        MessageTemplateListActivity list = controller.get();
        ListView rows = list.findViewById(android.R.id.list);
        // A fresh list has a single row, and clicking position 0 leads to an editor prefilled with
        // the name Template 1.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        MessageTemplateEditActivity edit = AppFlow.next(list);
        assertEquals("Template 1", ((TextView) edit.findViewById(R.id.template_name)).getText().toString());

        ((ImageEditText) edit.findViewById(R.id.message_template_body)).setText("See you soon");
        ((TextView) edit.findViewById(R.id.tel)).setText("0400 111 222");
        AppFlow.click(edit.getWindow().getDecorView(), R.id.send_sms);
        Intent sms = shadowOf(edit).getNextStartedActivity();
        // The spaces of the typed number are dropped: "0400 111 222" becomes smsto:0400111222.
        assertEquals("smsto:0400111222", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("See you soon"));

        AppFlow.click(edit.getWindow().getDecorView(), R.id.button_save);
        assertTrue(edit.isFinishing());
        assertEquals("Template 1", MessageTemplateRepository.getAll(MessageTemplate.MessageTemplateType.CONFIRMATION).get(0).getName());
        // The pause and resume cycle, followed by an idle, lets the list reload, so the count goes
        // from 1 to 2.
        controller.pause().resume();
        AppFlow.idle();
        assertEquals(2, rows.getAdapter().getCount());
    }
}
