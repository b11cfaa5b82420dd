/*
 * Handles OK in the file dialog: it takes the name at the stored index from the same list the
 * dialog showed and starts the activity's download-and-parse task.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * OnClickListener for CSV file import confirmation.
 */

class CsvImportConfirmListener implements DialogInterface.OnClickListener {

    final DropboxFileListCallback callback;
    final List<String> displayList;

    CsvImportConfirmListener(DropboxFileListCallback callback, List<String> displayList) {
        this.callback = callback;
        this.displayList = displayList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The customer import button gives mode 1, which parses customers; any other button gives
        // mode 2, which parses goods.
        callback.activity.new ImportFileTask(callback.activity,
                (callback.view.getId() == R.id.button_customer_data_import) ? 1 : 2)
                .execute(displayList.get(callback.selectedIndex));
    }
}
