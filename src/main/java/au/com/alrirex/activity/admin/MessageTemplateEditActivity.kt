/*
 * Loads or creates a message template, binds its name, subject and body fields to it, and lets the
 * user save, delete or test-send it. onBeforeSetup reads the type and optional id from the intent
 * and loads the template; only then does setupContent inflate the layout and wire the listeners.
 * The text watchers write each edit straight into the shared template object, so saving,
 * validation and previews all read from it rather than from the views. Previews are built by
 * MessageFormatter from sample booking or reward data, chosen by the mode flag derived from the
 * template type. Deleting hands the deleted template's reminder, confirmation and loyalty flags to
 * the first remaining template of the same type.
 */
package au.com.alrirex.activity.admin

import android.content.Intent
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat

import au.com.alrirex.BaseApplication
import au.com.alrirex.activity.BaseActivity
import au.com.alrirex.db.entity.Booking
import au.com.alrirex.db.entity.BookingMenuItem
import au.com.alrirex.db.entity.Customer
import au.com.alrirex.db.entity.LoyaltyReward
import au.com.alrirex.db.entity.MenuItemOption
import au.com.alrirex.db.entity.MessageTemplate
import au.com.alrirex.db.entity.WeeklySchedule
import au.com.alrirex.util.MessageFormatter
import au.com.alrirex.util.widget.ImageEditText

import app.db.mgr.MessageTemplateRepository

import app.util.AppPreferences
import app.util.FormatUtil
import app.util.LogUtil
import app.util.NetworkUtil
import app.util.PackageUtil
import app.util.SendEmailTask
import app.util.SystemUtil

import java.util.Date
import java.util.Locale

import net.alrirex.tapbiz.R

/**
 * Edits a message template and lets the user test-send it by SMS, e-mail, WhatsApp or LINE.
 */
class MessageTemplateEditActivity : BaseActivity() {

    /**
     * Set in onBeforeSetup from the intent extra; being lateinit, reading it any earlier throws.
     */
    lateinit var templateType: MessageTemplate.MessageTemplateType

    // input form
    private lateinit var templateName: EditText
    /**
     * The email and tel fields are test recipients only: their values never go into the template
     * but are written to AppPreferences when a send is requested, and restored in setupContent.
     */
    private lateinit var email: EditText
    private lateinit var tel: EditText
    private lateinit var subject: EditText
    /**
     * Its textForPreference form is what gets stored in template.body and checked for invalid
     * content.
     */
    private lateinit var templateBody: ImageEditText
    /**
     * Shows the text built by updateCharCount.
     */
    private lateinit var charCountLabel: TextView
    /**
     * Kept as a field because setupContent hides it for a new template and wires its click handler
     * later.
     */
    private lateinit var deleteButton: Button

    // flg
    private var isReminderMode = false
    /**
     * setupContent sets exactly one of the three flags from templateType; loyaltyMode picks the
     * preview data and which placeholder buttons are shown.
     */
    private var confirmationMode = false
    private var loyaltyMode = false

    /**
     * Every text watcher writes into this object; for a new template it stays a fresh
     * MessageTemplate with a null id, which is how save chooses insert over update and how
     * setupContent chooses new-template mode.
     */
    var template = MessageTemplate()
        private set

    /**
     * Shared by all placeholder buttons; the clicked view's id is passed to insertPlaceholder, so
     * each button's id decides which placeholder is inserted.
     */
    private val placeholderClickListener = View.OnClickListener { v ->
        templateBody.insertPlaceholder(v.id)
    }

    /**
     * Returning false means no options menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    // sample booking used to preview the message
    private fun createDemoBooking(): Booking {
        // The id of -1 marks a sample booking, and the start time is the moment of the call, so
        // date and time placeholders preview with the current time.
        val booking = Booking()
        booking.id = -1
        booking.startDateTime = Date()

        val customer = Customer()
        customer.name = getString(R.string.demo_user_1)
        booking.customer = customer

        val stylist = WeeklySchedule()
        stylist.name = getString(R.string.demo_stylist_1)
        booking.setStylist(stylist)

        booking.customer = customer
        // Two sample items are built, each with its own option (ids 1 and 2), and each option's
        // menuItemId is copied from whatever the new item holds.
        val menuList: MutableList<BookingMenuItem> = mutableListOf()
        BookingMenuItem().apply {
            name = getString(R.string.demo_menu_1)
            val option1 = MenuItemOption()
            option1.setId(1)
            option1.setMenuItemId(menuItemId)
            option = option1

            menuList.add(this)
        }
        BookingMenuItem().apply {
            name = getString(R.string.demo_menu_3)
            val option2 = MenuItemOption()
            option2.setId(2)
            option2.setMenuItemId(menuItemId)
            option = option2

            menuList.add(this)
        }
        booking.setMenuItems(menuList)

        return booking
    }

    /**
     * A single reward of a 10.0 discount and 20 points, acquired now, which is enough to fill
     * the loyalty placeholders in a preview.
     */
    private fun createDemoBookingLines(): List<LoyaltyReward> {
        val bl1 = LoyaltyReward()
        bl1.setDiscountValue(10.0)
        bl1.setAcquireDate(Date())
        bl1.setPoint(20)

        val bookingLines: MutableList<LoyaltyReward> = mutableListOf()
        bookingLines.add(bl1)
        return bookingLines
    }

    /**
     * Renders the current template with freshly built sample data on every call, so the dates in a
     * preview reflect the moment of sending; the result is logged and returned to each send path.
     */
    private fun buildMessage(): String {
        // Loyalty templates are filled from rewards and a customer, while the other types
        // use a whole booking, so each preview uses the sample data that matches its type.
        val msg = if (loyaltyMode) {
            MessageFormatter.formatBookingLines(
                    createDemoBookingLines(),
                    createDemoBooking().customer,
                    template,
                    this)
        } else MessageFormatter.formatBooking(createDemoBooking(), template, this)
        LogUtil.logDebug(logTag, msg)
        return msg
    }

    /**
     * Recurses until the name is free. Example: with existing names "<label> 2" and "<label> 3"
     * and a list size of 2, cnt starts at 3, "<label> 3" is taken, so it retries with 4 and
     * returns "<label> 4".
     */
    private fun nextAvailableName(cnt: Int, templates: List<MessageTemplate>): String {
        val newName = getString(R.string.template) + " " + cnt
        for (t in templates) {
            if (t.name == newName) {
                return nextAvailableName(cnt + 1, templates)
            }
        }
        return newName
    }

    /**
     * check validity of the message
     */
    fun validateTemplateBody(): Boolean {
        // dropping focus lets the focus listener check the body
        templateBody.clearFocus()

        // check if empty
        if (FormatUtil.isEmpty(template.body)) {
            // The check reads template.body, not the view, so it depends on afterTextChanged
            // having copied the body in; false tells the caller to stop.
            showError(getString(R.string.msg_mandate_register_common, getString(R.string.template)))
            return false
        }
        return true
    }

    /**
     * send sms
     */
    fun sendSms() {
        // The SMS button runs body validation and the empty-field check before calling this; here
        // only the stripped number is checked.
        val telNo = FormatUtil.stripPhoneNumber(tel.text.toString())
        // A number that strips to empty sends nothing and gives no warning.
        if (!FormatUtil.isEmpty(telNo)) {
            SystemUtil.sendSms(this, telNo, buildMessage())
        }
    }

    /**
     * Shared by the WhatsApp and LINE buttons, which need no recipient field, only a valid body.
     */
    private fun sendVia(channel: SystemUtil.ShareTarget) {
        if (!validateTemplateBody()) return
        SystemUtil.shareVia(this, buildMessage(), channel)
    }

    /**
     * update character count
     * fixed part is characters excluding <img...> tag
     */
    fun updateCharCount() {
        // Image tags are stripped before counting so they add nothing, then the HTML is decoded to
        // plain text so markup and entities count as what they show. Example: "Hi <img
        // src=x>&amp;" becomes "Hi &amp;", then "Hi &", giving a count of 4.
        val msg = templateBody.textForPreference
                .replace("<img src=[^>]*>".toRegex(), "")
        val html = HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY)
                .toString()
        val isGsm = FormatUtil.isGsmCharset(html)
        LogUtil.logDebugFormat(logTag, "char count %d gsm:%b %s", html.length, FormatUtil.isGsmCharset(html), html)
        // The limit shown is 160 - 7 = 153 when the text fits the GSM charset, otherwise 70.
        val countMsg = String.format(
                // 1SMS : character limit for 1 SMS message
                "%s : %d  (1SMS = %d)", getString(R.string.fixed_part), html.length,
                if (isGsm) 160 - 7 else 70)
        charCountLabel.text = countMsg
    }

    override fun onBeforeSetup() {
        // Both extras are read before setupContent, which relies on templateType and on template
        // being loaded; an id of -1 means a new, unsaved template.
        templateType = intent.getSerializableExtra("templateType") as MessageTemplate.MessageTemplateType
        val templateId = intent.getIntExtra("templateId", -1)
        // Any type other than REMINDER and CONFIRMATION gets the reward title, matching the
        // loyalty branch in setupContent.
        var pageTitle = when (templateType) {
            MessageTemplate.MessageTemplateType.REMINDER -> getString(R.string.booking_reminder)
            MessageTemplate.MessageTemplateType.CONFIRMATION -> getString(R.string.booking_confirmation)
            else -> getString(R.string.reward_acquisition_message)
        }
        title = pageTitle
        // The title ends up as the template label followed by the type title in parentheses,
        // replacing the plain type title set just before.
        pageTitle = String.format("%s (%s)", getString(R.string.template), pageTitle)
        title = pageTitle
        if (templateId != -1) {
            // The !! throws if the repository returns no template for the given id.
            template = MessageTemplateRepository.getById(templateId)!!
        }

        // tab mode
        if (BaseApplication.tablet) {
            // The no-title feature has to be requested before setContentView, which runs later in
            // setupContent.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            // Example: with a screenWidth of 1600, an xlarge screen gives 880 pixels wide and any
            // other tablet gives 1040; the height fills the parent.
            val width = (BaseApplication.screenWidth * if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE) 0.55 else 0.65).toInt()
            window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun setupContent() {
        // set flag
        when (templateType) {
            // Any type other than REMINDER and CONFIRMATION counts as loyalty.
            MessageTemplate.MessageTemplateType.REMINDER -> isReminderMode = true
            MessageTemplate.MessageTemplateType.CONFIRMATION -> confirmationMode = true
            else -> loyaltyMode = true
        }
        setContentView(R.layout.message_template)
        // find form input
        templateName = findViewById<EditText>(R.id.template_name)!!
        templateBody = findViewById<ImageEditText>(R.id.message_template_body)!!
        subject = findViewById<EditText>(R.id.subject)!!
        email = findViewById<EditText>(R.id.email)!!
        tel = findViewById<EditText>(R.id.tel)!!
        charCountLabel = findViewById<TextView>(R.id.char_count)!!

        // update form with data
        deleteButton = findViewById<Button>(R.id.button_delete)!!
        // The text watchers are added only after this block, so filling the views here does not
        // write back into template; template.body is replaced from textForPreference only once the
        // user edits the body.
        if (template.id != null) {
            templateName.setText(template.name)
            subject.setText(template.subject)
            templateBody.setTextFromHtml(template.body)
        } else {
            // in new template mode, hide delete button
            deleteButton.visibility = View.GONE
            // A new template takes the page's type and a free default name, counting from one past
            // the number of templates of that type.
            template.type = templateType
            // assign new name
            val allTemplates = MessageTemplateRepository.getAll(templateType)
            template.name = nextAvailableName(allTemplates.size + 1, allTemplates)
            templateName.setText(template.name)
        }
        // Run after the body is filled so the label reflects a loaded template from the start.
        updateCharCount()
        email.setText(AppPreferences.getLastReminderTestEmail())
        tel.setText(AppPreferences.getLastReminderTestTel())

        // keep the parent from intercepting touches while editing the body
        templateBody.setOnTouchListener { v, event ->
            if (v.id == R.id.message_template_body) {
                // While a finger is on the body, the parent is told not to take the touch, so
                // drags act on the body; ACTION_UP releases the parent again. Returning false
                // leaves the EditText to handle the event as usual.
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }

        // validation check
        // find invalid char at focus lost
        templateBody.setOnFocusChangeListener { v, hasFocus ->
            LogUtil.logDebugFormat(logTag, "focus change : %b", hasFocus)
            // Runs on both focus gain and loss, and shows an error naming "[OBJ]" whenever the
            // body holds an object replacement character.
            if (FormatUtil.containsObjectReplacementChar(templateBody.textForPreference)) {
                val msg = String.format(Locale.getDefault(), getString(R.string.msg_not_valid_common), "[OBJ]")
                showError(msg)
            }
        }
        // text change check
        templateBody.addTextChangedListener(object : TextWatcher {
            // Snapshot of the body as HTML, taken before each change so afterTextChanged can
            // restore it.
            private var previousText = ""
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                previousText = HtmlCompat.toHtml(templateBody.getText()!!, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            /**
             * revert the edit if the body now holds invalid content,
             * otherwise store it in the template
             */
            override fun afterTextChanged(editable: Editable) {
                LogUtil.logDebug(logTag, "afterTextChanged")
                val text = templateBody.textForPreference
                if (FormatUtil.containsObjectReplacementChar(text)) {
                    LogUtil.logInfo(logTag, String.format("isConfirmation : %b isLoyalty :%b \n editing templateBody : %s \n stored template : %s", confirmationMode, loyaltyMode, text, template.body))
                    // The view is restored to the snapshot and template.body is not touched, so it
                    // keeps its last valid value.
                    templateBody.setTextFromHtml(previousText)
                } else {
                    // Keeps template.body in step with the view; saving, validation and previews
                    // read it from here.
                    template.body = text
                    updateCharCount()
                }
            }
        })
        subject.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Like the body, the subject and name go straight into template on each change.
                template.subject = subject.text.toString()
            }
        })
        templateName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                template.name = templateName.text.toString()
            }
        })

        // set up buttons
        val sendSmsBtn = findViewById<View>(R.id.send_sms)!!
        // Order: validate the body, require a phone number, remember it for next time, then send.
        sendSmsBtn.setOnClickListener {
            if (!validateTemplateBody()) return@setOnClickListener
            if (FormatUtil.isEmptyEditText(tel)) {
                showError(getString(R.string.msg_mandate_common, getString(R.string.tel_no)))
                return@setOnClickListener
            }
            AppPreferences.setLastReminderTestTel(tel.text.toString())
            sendSms()
        }
        val sendEmailBtn = findViewById<View>(R.id.send_email)!!
        sendEmailBtn.setOnClickListener {
            if (!validateTemplateBody()) return@setOnClickListener
            if (FormatUtil.isEmptyEditText(email)) {
                showError(getString(R.string.msg_mandate_common, getString(R.string.email)))
                return@setOnClickListener
            }

            // Stored before the account and network checks, so the address is remembered even if
            // no mail goes out.
            AppPreferences.setLastReminderTestEmail(email.text.toString())
            LogUtil.logDebug(logTag, "gmail account : " + AppPreferences.getGmailAccount())
            if (FormatUtil.isEmpty(AppPreferences.getGmailAccount())) {
                // With no Gmail account set, the dialog's button opens MailSettingActivity instead
                // of sending.
                showErrorResDialog(R.string.msg_set_gmail_account) { _, _ -> startActivity(Intent(this, MailSettingActivity::class.java)) }
            } else if (NetworkUtil.checkNetworkAvailable(this, true)) {
                // call send mail task
                SendEmailTask(this, email.text.toString(), buildMessage(), template).execute()
            }
        }
        val sendWhatsAppBtn = findViewById<Button>(R.id.whatsapp)!!
        sendWhatsAppBtn.setOnClickListener {
            sendVia(SystemUtil.ShareTarget.WHATSAPP)
        }
        val sendLineBtn = findViewById<Button>(R.id.line)!!
        sendLineBtn.setOnClickListener {
            sendVia(SystemUtil.ShareTarget.LINE)
        }
        // put appropriate data for tag
        val customerBtn = findViewById<View>(R.id.place_holder_customer)!!
        // All eight placeholder buttons share one listener, which inserts the placeholder matching
        // the button's id.
        customerBtn.setOnClickListener(placeholderClickListener)
        val dateBtn = findViewById<Button>(R.id.place_holder_date)!!
        dateBtn.setOnClickListener(placeholderClickListener)
        val timeBtn = findViewById<Button>(R.id.place_holder_time)!!
        timeBtn.setOnClickListener(placeholderClickListener)
        val menuBtn = findViewById<Button>(R.id.place_holder_service_menu)!!
        menuBtn.setOnClickListener(placeholderClickListener)
        val stylistBtn = findViewById<Button>(R.id.place_holder_stylist)!!
        stylistBtn.setOnClickListener(placeholderClickListener)
        val petBtn = findViewById<Button>(R.id.place_holder_pet)!!
        petBtn.setOnClickListener(placeholderClickListener)
        val placeHolderPointBtn = findViewById<Button>(R.id.place_holder_point)!!
        placeHolderPointBtn.setOnClickListener(placeholderClickListener)
        val placeHolderRewardBtn = findViewById<Button>(R.id.place_holder_reward)!!
        placeHolderRewardBtn.setOnClickListener(placeholderClickListener)

        // reset button on the page not relevant
        if (loyaltyMode) {
            // Loyalty templates have no booking details, so time, menu, stylist and pet are
            // hidden; the date button keeps its own id, so it still inserts the same placeholder,
            // but is relabelled as point expiry.
            timeBtn.visibility = View.GONE
            menuBtn.visibility = View.GONE
            stylistBtn.visibility = View.GONE
            petBtn.visibility = View.GONE
            dateBtn.setText(R.string.point_expiry)
        } else {
            placeHolderPointBtn.visibility = View.GONE
            placeHolderRewardBtn.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the pet button's space in the layout.
            petBtn.visibility = if (PackageUtil.isTapGroomApp()) View.VISIBLE else View.INVISIBLE
        }

        // Save button
        val saveBtn = findViewById<Button>(R.id.button_save)!!
        // Save checks the name, then the body; the first empty one is highlighted and focused. A
        // non-null id updates the existing row, otherwise the template is inserted, and then the
        // screen closes.
        saveBtn.setOnClickListener {
            if (FormatUtil.isEmpty(template.name)) {
                var errMsg = getString(R.string.msg_mandate_common)
                errMsg = String.format(errMsg, getString(R.string.name))
                showError(errMsg)
                templateName.setBackgroundColor(getColor(R.color.orange_a50))
                templateName.requestFocus()
                return@setOnClickListener
            }
            if (FormatUtil.isEmpty(template.body)) {
                val errMsg = String.format(getString(R.string.msg_mandate_common),
                        getString(R.string.template))
                showError(errMsg)
                templateBody.setBackgroundColor(getColor(R.color.orange_a50))
                templateBody.requestFocus()
                return@setOnClickListener
            }
            if (template.id != null) {
                MessageTemplateRepository.update(template)
            } else {
                MessageTemplateRepository.insert(template)
            }
            Toast.makeText(this, R.string.msg_saved, Toast.LENGTH_SHORT).show()
            finish()
        }

        // cancel button
        val cancelBtn = findViewById<Button>(R.id.button_cancel)!!
        cancelBtn.setOnClickListener { finish() }

        // delete button
        deleteButton.setOnClickListener {
            // Deletion is offered only when at least two templates of this type exist, so one
            // always remains, and it runs only after the user confirms the dialog.
            if (template.id != null) {
                var allTemplates = MessageTemplateRepository.getAll(templateType)
                if (allTemplates.size > 1) {
                    // delete template and update the first remaining template
                    showDialog(getString(R.string.confirmation), getString(R.string.msg_confirm_delete), true) { _, _ ->
                        LogUtil.logDebugFormat(logTag, "messageTemplate 1 flg %b %b %b", template.isReminder, template.isConfirmation, template.isLoyalty)
                        MessageTemplateRepository.delete(template)
                        // The in-memory template still holds its flags after the row is deleted,
                        // which the hand-over below relies on.
                        LogUtil.logDebugFormat(logTag, "messageTemplate 2 flg %b %b %b", template.isReminder, template.isConfirmation, template.isLoyalty)
                        // hand the flags of the deleted template over to the first remaining one
                        allTemplates = MessageTemplateRepository.getAll(templateType)
                        // The list is fetched again after the delete, so index 0 is the first
                        // remaining template; at least one remains because more than one existed.
                        val firstTemplate = allTemplates[0]
                        LogUtil.logDebugFormat(logTag, "firstTemplate 1 flg %b %b %b", firstTemplate.isReminder, firstTemplate.isConfirmation, firstTemplate.isLoyalty)
                        // Flags are only ever set, never cleared. Example: if the deleted template
                        // had isReminder true and the first remaining one false, it becomes true
                        // and is saved, while its own true flags stay as they are.
                        if (template.isReminder) firstTemplate.isReminder = true
                        if (template.isConfirmation) firstTemplate.isConfirmation = true
                        if (template.isLoyalty) firstTemplate.isLoyalty = true
                        LogUtil.logDebugFormat(logTag, "firstTemplate 2 flg %b %b %b", firstTemplate.isReminder, firstTemplate.isConfirmation, firstTemplate.isLoyalty)
                        MessageTemplateRepository.update(firstTemplate)
                        Toast.makeText(this, R.string.msg_deleted, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                } else {
                    // warn at least 1 template needed.
                    val errMsg = String.format(getString(R.string.msg_need_at_least_x_of_y),
                            1, getString(R.string.template))
                    showError(errMsg)
                }
            }
        }
    }
}
