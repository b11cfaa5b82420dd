/*
 * Fills message templates stored in AppPreferences with booking or loyalty details by literal text
 * replacement of placeholder tokens, each written as an HTML image tag naming its field.
 * buildMessage picks an SMS or non-SMS template by message type and substitutes customer, dates,
 * time, stylist, service menu and pets; buildBookingMessage calls it for one booking's own start
 * date; buildLoyaltyMessage substitutes customer, points, rewards and expiry date. The class
 * extends BaseActivity, but its content setup is empty and every builder is static.
 */
package app.ui2;

import android.content.Context;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.LoyaltyReward;

import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PetSelectionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class MessageTemplate extends BaseActivity {

    /**
     * Each token is replaced at every occurrence by String.replace; tokens a builder does not
     * handle stay in the text as written.
     */
    public static String CUSTOMER_PLACEHOLDER = "<img src=\"Customer\">";
    public static String DATE_PLACEHOLDER = "<img src=\"Date\">";
    public static String TIME_PLACEHOLDER = "<img src=\"Time\">";
    public static String SERVICE_MENU_PLACEHOLDER = "<img src=\"ServiceMenu\">";
    public static String STYLIST_PLACEHOLDER = "<img src=\"Stylist\">";
    public static String PET_PLACEHOLDER = "<img src=\"Pet\">";
    public static String POINT_PLACEHOLDER = "<img src=\"Point\">";
    public static String REWARD_PLACEHOLDER = "<img src=\"Reward\">";

    private static String LOG_TAG = "MessageTemplateActivity";

    @Override
    protected void setupContent() {

    }

    public static String buildMessage(Booking booking, ArrayList<Date> dates, MessageType messageType, Context context) {

        // Any type other than the two confirmation types, including the loyalty types, takes the
        // reminder template branch below.
        boolean isConfirmation = (messageType == MessageType.SmsConfirmation || messageType == MessageType.OthersConfirmation);

        String customerString = booking.getCustomer().getName();
        String dateString;
        // Supplied dates are each formatted and joined with a comma and space; without them only
        // the booking's start date is used.
        if (dates != null) {
            List<String> dateList = new ArrayList<>();
            for (Date date : dates) {
                dateList.add(FormatUtil.formatWeekdayShort(date));
            }
            dateString = FormatUtil.join(dateList, ", ");
        } else {
            dateString = FormatUtil.formatWeekdayShort(booking.getStartDateTime());
        }
        String timeString = FormatUtil.formatTime(booking.getStartDateTime());
        // The stylist is blank when the booking is unassigned, flagged non-named, or the stylist
        // has no name.
        String stylistString = (booking.isUnassignedStylist() || booking.isNonNamedFlg() || booking.getStylist().getName() == null) ? ""
                : booking.getStylist().getName();
        String menuString = booking.getServiceMenuText(true);
        if (FormatUtil.isEmpty(menuString)) {
            menuString = context.getString(R.string.not_available);
        }
        String petString = PetSelectionUtil.joinPetNames(PetSelectionUtil.getBookingPets(booking));
        if (FormatUtil.isEmpty(petString)) {
            petString = context.getString(R.string.not_available);
        }
        String template = null;
        if (isConfirmation) {
            // The SMS body is used when it is set and the type is not the Others one; for example,
            // SmsConfirmation with an empty SMS body falls back to the confirmation body for
            // others.
            if (!FormatUtil.isEmpty(AppPreferences.getTemplateConfirmationSmsBody()) && messageType != MessageType.OthersConfirmation) {
                template = AppPreferences.getTemplateConfirmationSmsBody();
            } else {
                template = AppPreferences.getTemplateConfirmationOthersBody();
            }
        } else {
            // Same rule for reminders, with the email body as the fallback.
            if (!FormatUtil.isEmpty(AppPreferences.getTemplateReminderSmsBody()) && messageType != MessageType.OthersReminder) {
                template = AppPreferences.getTemplateReminderSmsBody();
            } else {
                template = AppPreferences.getTemplateReminderEmailBody();
            }
        }

        // A missing template yields an empty message instead of a NullPointerException.
        if (template == null) {
            template = "";
        }
        String replaced = template.replace(CUSTOMER_PLACEHOLDER, customerString).replace(DATE_PLACEHOLDER, dateString)
                .replace(TIME_PLACEHOLDER, timeString).replace(STYLIST_PLACEHOLDER, stylistString)
                .replace(SERVICE_MENU_PLACEHOLDER, menuString).replace(PET_PLACEHOLDER, petString);

        LogUtil.logDebugFormat(LOG_TAG, "replaced : %s", replaced);
        return replaced;
    }

    public static String buildBookingMessage(Booking booking, MessageType messageType, Context context) {
        ArrayList<Booking> bookingList = new ArrayList<>();
        bookingList.add(booking);
        // Passing null dates makes buildMessage format only the booking's start date.
        return buildMessage(booking, null, messageType, context);
    }

    public static String buildLoyaltyMessage(List<LoyaltyReward> rewardList, Customer customer, MessageType messageType,
                                             Context context) {
        String template = null;
        // OthersLoyaltyReward takes the email body; every other type, including non-loyalty ones,
        // takes the SMS body.
        if (messageType == MessageType.OthersLoyaltyReward) {
            template = AppPreferences.getTemplateLoyaltyRewardEmailBody();
        } else {
            template = AppPreferences.getTemplateLoyaltyRewardSmsBody();
        }
        List<String> rewardStringList = new ArrayList<String>();
        // get point sum
        int pointSum = 0;

        // rewardList must hold at least one reward, since the expiry below reads element 0.
        for (LoyaltyReward reward : rewardList) {
            rewardStringList.add(reward.getRewardItemString());
            pointSum += reward.getPoint();

        }
        // get expiry date
        Calendar c = Calendar.getInstance();
        // Expiry counts the configured months from the first reward's acquire date; an acquire
        // date in March with an expiry of 6 gives a September date, and an expiry of 0 shows the
        // not-available text.
        c.setTime(rewardList.get(0).getAcquireDate());
        c.add(Calendar.MONTH, AppPreferences.getLoyaltyPointExpiry());
        final String expiryDateString = (AppPreferences.getLoyaltyPointExpiry() == 0) ? context
                .getString(R.string.not_available) : FormatUtil.formatDateOnly(c.getTime());

        if (template == null) {
            template = "";
        }
        // The point figure adds the rewards' points to the customer's current points, so rewards
        // of 10 and 5 with 20 current points print 35; here the date token carries the expiry
        // date.
        String replaced = template.replace(CUSTOMER_PLACEHOLDER, customer.getName())
                .replace(POINT_PLACEHOLDER, Integer.toString(pointSum + customer.getCurrentPoint()))
                .replace(REWARD_PLACEHOLDER, FormatUtil.join(rewardStringList, ", ")).replace(DATE_PLACEHOLDER, expiryDateString);
        LogUtil.logDebugFormat(LOG_TAG, "replaced : %s", replaced);

        return replaced;
    }

    public enum MessageType {
        SmsReminder,
        OthersReminder,
        SmsConfirmation,
        OthersConfirmation,
        SmsLoyaltyReward,
        OthersLoyaltyReward
    }
}
