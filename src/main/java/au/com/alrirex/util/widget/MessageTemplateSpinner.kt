/*
 * Shows the message templates of one type in a dropdown and treats the chosen item as the default
 * template for one delivery target (SMS, email or messaging). The type and target come from XML
 * attributes; the list is loaded from MessageTemplateRepository and shared by the adapter, the
 * selection lookup and the listener, so a dropdown position is also an index into templateList.
 * Choosing a different template sets its flag for the current target, clears that flag on every
 * other template, and saves each changed template. After that it asks a RefreshListener host, if
 * there is one, to refresh.
 */
package au.com.alrirex.util.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import au.com.alrirex.db.entity.MessageTemplate
import au.com.alrirex.db.entity.MessageTemplate.MessageTemplateTarget
import au.com.alrirex.db.entity.MessageTemplate.MessageTemplateType
import callback.RefreshListener
import app.util.LogUtil
import net.branerel.R
import app.db.mgr.MessageTemplateRepository

class MessageTemplateSpinner(context: Context, attrs: AttributeSet) :
    AppCompatSpinner(context, attrs) {

    val logTag = "MessageTemplateSpinner"

    /**
     * Fixed in init from the styleable attribute at index 1; refreshTemplateList reloads by this
     * type.
     */
    var templateType: MessageTemplateType
    /**
     * The SMS default is replaced in init by the attribute at index 0. selectTemplateTarget can
     * change it later.
     */
    var templateTarget = MessageTemplateTarget.SMS
    /**
     * Backs the adapter, so it has to be reassigned and copied into the adapter together, as
     * refreshTemplateList does.
     */
    var templateList: List<MessageTemplate>

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MessageTemplateSpinner)
        // set template type
        templateType = MessageTemplateType.fromInt(ta.getInt(1, 0))
        // A missing attribute falls back to fromInt(0).
        templateTarget = MessageTemplateTarget.fromInt(ta.getInt(0, 0))
        templateList = MessageTemplateRepository.getAll(templateType)
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, templateList)
        // set current selection
        selectCurrentTemplate()
        ta.recycle()

        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LogUtil.logDebugFormat(logTag, "selected pos:%d", pos)
                // Selecting a template turns its target flag on and clears that flag on the other
                // templates.
                val template = templateList[pos]
                // An item whose flag is already set changes nothing: no save and no refresh.
                var updated = false
                if (templateTarget == MessageTemplateTarget.SMS && !template.isSms) {
                    template.isSms = true
                    updated = true
                } else if (templateTarget == MessageTemplateTarget.EMAIL && !template.isEmail) {
                    template.isEmail = true
                    updated = true
                } else if (templateTarget == MessageTemplateTarget.MESSAGING && !template.isMessaging) {
                    template.isMessaging = true
                    updated = true
                }
                if (updated) {
                    // For example, with target SMS, A flagged and B picked, B is flagged, A's flag
                    // is cleared and A is saved, and then B is saved.
                    for (other in templateList) {
                        if (other === template) continue
                        if (templateTarget == MessageTemplateTarget.SMS && other.isSms) {
                            other.isSms = false
                            MessageTemplateRepository.update(other)
                        } else if (templateTarget == MessageTemplateTarget.EMAIL && other.isEmail) {
                            other.isEmail = false
                            MessageTemplateRepository.update(other)
                        } else if (templateTarget == MessageTemplateTarget.MESSAGING && other.isMessaging) {
                            other.isMessaging = false
                            MessageTemplateRepository.update(other)
                        }
                    }
                    MessageTemplateRepository.update(template)
                    // The host is told only after all changed templates are saved.
                    if (context is RefreshListener) {
                        (context as RefreshListener).onRefresh()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        }
    }

    /**
     * Selects the first template in list order whose flag matches the current target. When no
     * template is flagged, the current selection is left unchanged.
     */
    private fun selectCurrentTemplate() {
        for (template in templateList) {
            if (templateTarget == MessageTemplateTarget.SMS && template.isSms ||
                templateTarget == MessageTemplateTarget.EMAIL && template.isEmail ||
                templateTarget == MessageTemplateTarget.MESSAGING && template.isMessaging) {
                setSelection(templateList.indexOf(template), true)
                return
            }
        }
    }

    /**
     * Only the target changes; the same list is searched again.
     */
    fun selectTemplateTarget(templateTarget: MessageTemplateTarget) {
        this.templateTarget = templateTarget
        selectCurrentTemplate()
    }

    /**
     * The cast holds because init installed an ArrayAdapter of MessageTemplate.
     */
    fun refreshTemplateList() {
        LogUtil.logInfo(logTag, "update updateTemplateList")
        templateList = MessageTemplateRepository.getAll(templateType)
        @Suppress("UNCHECKED_CAST")
        val adapter = adapter as ArrayAdapter<MessageTemplate>
        adapter.clear()
        adapter.addAll(templateList)
        adapter.notifyDataSetChanged()
        selectCurrentTemplate()
    }
}
