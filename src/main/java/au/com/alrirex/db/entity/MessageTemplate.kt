package au.com.alrirex.db.entity

/**
 * A message template of one type. The role flags (reminder, confirmation, loyalty) and the target
 * flags (SMS, e-mail, messaging) mark the template in use for each of them.
 */
class MessageTemplate : BaseEntity() {
    var name: String? = null
    var subject: String? = null
    var body: String? = null
    var type: MessageTemplateType? = null

    var isReminder = false
    var isConfirmation = false
    var isLoyalty = false

    var isSms = false
    var isEmail = false
    var isMessaging = false

    // the spinner lists templates by name
    override fun toString(): String = name ?: ""

    enum class MessageTemplateType {
        REMINDER, CONFIRMATION, LOYALTY;

        companion object {
            fun fromInt(value: Int) = values()[value]
        }
    }

    enum class MessageTemplateTarget {
        SMS, EMAIL, MESSAGING;

        companion object {
            fun fromInt(value: Int) = values()[value]
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
