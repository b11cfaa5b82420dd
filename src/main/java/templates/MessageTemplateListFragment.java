/*
 * Lists the message templates of one type from MessageTemplateRepository, followed by a footer row
 * for adding a new one. Tapping any row starts MessageTemplateEditActivity with the template type.
 * For an existing template, the intent also carries its id.
 */
package templates;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import au.com.alrirex.activity.admin.MessageTemplateEditActivity;
import au.com.alrirex.db.entity.MessageTemplate;

import app.db.mgr.MessageTemplateRepository;

import net.alrirex.tapbiz.R;

public class MessageTemplateListFragment extends ListFragment {

	private final MessageTemplate.MessageTemplateType templateType;

	public MessageTemplateListFragment(MessageTemplate.MessageTemplateType templateType) {
		this.templateType = templateType;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// the last row opens the editor for a new template
		TextView addRow = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, getListView(), false);
		addRow.setText(R.string.add);
		getListView().addFooterView(addRow);
	}

	@Override
	public void onResume() {
		super.onResume();
		// reloaded on every return from the editor
		setListAdapter(new ArrayAdapter<MessageTemplate>(requireActivity(), android.R.layout.simple_list_item_1,
				MessageTemplateRepository.getAll(templateType)));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(requireActivity(), MessageTemplateEditActivity.class);
		intent.putExtra("templateType", templateType);
		// Template rows sit below the adapter's count, and the footer's position equals that
		// count. For example, with three templates the footer is at position 3, so no templateId
		// extra is added for it.
		if (position < getListAdapter().getCount()) {
			int templateId = ((MessageTemplate) getListAdapter().getItem(position)).getId();
			intent.putExtra("templateId", templateId);
		}
		startActivity(intent);
	}
}
