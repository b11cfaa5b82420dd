/*
 * Registers a content provider under the contacts authority and answers queries with fixed rows
 * chosen by the URI path and the selection arguments. The first argument is read as the contact
 * id, and on the generic data path the second is read as the MIME type. Contact 1 gets a phone,
 * e-mail, birthday and postal address; any other id gets only a phone. Inserts, deletes and
 * updates throw.
 */
package au.com.alrirex.activity.admin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for Android's contacts provider (ContactsContract, authority com.android.contacts), for tests: two
 * contacts with phone numbers, one with an e-mail, a birthday and a postal address, answered for the contacts,
 * phones, e-mails and data queries the contact import makes.
 */
public class ContactsProviderStandIn extends ContentProvider {
    /** Registers the stand-in under the contacts authority, as a device's contacts app has it. */
    public static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(ContactsProviderStandIn.class).create(info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        // True only when arguments are given and the first is "1"; null arguments mean every data
        // query is answered as for the other contact.
        boolean mia = args != null && "1".equals(args[0]);
        // Paths are compared exactly, so "/contacts/1" matches none of the branches and gets an
        // empty cursor with the five data columns.
        if (path.equals("/contacts")) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            c.addRow(new Object[] {1, "Mia Contact"});
            c.addRow(new Object[] {2, "Leo Contact"});
            return c;
        }
        // These are ContactsContract's generic data columns: data1 holds the number, address or
        // event date, and for a postal row data4, data7, data8 and data9 are street, city, region
        // and postcode.
        MatrixCursor c = new MatrixCursor(new String[] {"data1", "data4", "data7", "data8", "data9"});
        if (path.equals("/data/phones")) {
            // Any id answers here: "1" gets the first number, every other id gets the second.
            c.addRow(new Object[] {mia ? "0400 111 222" : "0400 333 444", null, null, null, null});
        } else if (path.equals("/data/emails") && mia) {
            c.addRow(new Object[] {"mia@example.com", null, null, null, null});
        } else if (path.equals("/data") && mia && ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(args[1])) {
            c.addRow(new Object[] {"1990-04-20", null, null, null, null});
        } else if (path.equals("/data") && mia && ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(args[1])) {
            c.addRow(new Object[] {null, "1 Main St", "Sydney", "NSW", "2000"});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
