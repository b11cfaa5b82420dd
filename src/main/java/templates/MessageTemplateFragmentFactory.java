/*
 * Lets the fragment manager recreate MessageTemplateListFragment, whose only constructor takes an
 * argument, by passing it the template type held here. Every other class name falls through to the
 * default reflective instantiation.
 */
package templates;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import au.com.alrirex.db.entity.MessageTemplate;

public class MessageTemplateFragmentFactory extends FragmentFactory {

	private final MessageTemplate.MessageTemplateType templateType;

	public MessageTemplateFragmentFactory(MessageTemplate.MessageTemplateType templateType) {
		this.templateType = templateType;
	}

	@NonNull
	@Override
	public Fragment instantiate(@NonNull ClassLoader classLoader, @NonNull String className) {
		if (MessageTemplateListFragment.class.getName().equals(className)) {
			return new MessageTemplateListFragment(templateType);
		}
		return super.instantiate(classLoader, className);
	}
}
