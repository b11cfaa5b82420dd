/*
 * Swaps the placeholder tokens in a MessageTemplate body for real values: formatBooking takes them
 * from a booking, formatBookingLines from a customer and their loyalty rewards. Both methods are
 * static and treat a null body as empty.
 */
package au.com.alrirex.util;

import android.content.Context;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.LoyaltyReward;
import au.com.alrirex.db.entity.MessageTemplate;

import app.util.AppPreferences;
import app.util.FormatUtil;
import app.util.PetSelectionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.alrirex.tapbiz.R;

import static app.ui2.MessageTemplate.CUSTOMER_PLACEHOLDER;
import static app.ui2.MessageTemplate.DATE_PLACEHOLDER;
import static app.ui2.MessageTemplate.PET_PLACEHOLDER;
import static app.ui2.MessageTemplate.POINT_PLACEHOLDER;
import static app.ui2.MessageTemplate.REWARD_PLACEHOLDER;
import static app.ui2.MessageTemplate.SERVICE_MENU_PLACEHOLDER;
import static app.ui2.MessageTemplate.STYLIST_PLACEHOLDER;
import static app.ui2.MessageTemplate.TIME_PLACEHOLDER;

/**
 * Fills a template's placeholders, the same way app.ui2.MessageTemplate fills the templates kept
 * in the settings.
 */
public class MessageFormatter {

    public static String formatBooking(Booking booking, MessageTemplate template, Context context) {
        // The stylist slot stays blank when the booking has no assigned stylist, carries the
        // non-named flag, or the stylist's name is null; String.replace throws on a null value.
        String stylist = (booking.isUnassignedStylist() || booking.isNonNamedFlg() || booking.getStylist().getName() == null) ? ""
                : booking.getStylist().getName();
        String menu = booking.getServiceMenuText(true);
        // An empty menu or pet list shows the localized not-available text rather than leaving its
        // slot blank.
        if (FormatUtil.isEmpty(menu)) {
            menu = context.getString(R.string.not_available);
        }
        String pets = PetSelectionUtil.joinPetNames(PetSelectionUtil.getBookingPets(booking));
        if (FormatUtil.isEmpty(pets)) {
            pets = context.getString(R.string.not_available);
        }
        String body = template.getBody() == null ? "" : template.getBody();
        return body.replace(CUSTOMER_PLACEHOLDER, booking.getCustomer().getName())
                .replace(DATE_PLACEHOLDER, FormatUtil.formatDateWithWeekday(booking.getStartDateTime()))
                .replace(TIME_PLACEHOLDER, FormatUtil.formatTime(booking.getStartDateTime()))
                .replace(STYLIST_PLACEHOLDER, stylist)
                .replace(SERVICE_MENU_PLACEHOLDER, menu)
                .replace(PET_PLACEHOLDER, pets);
    }

    /**
     * Loyalty message: the points are those of the rewards plus the customer's balance, and the
     * date is the expiry counted from the first reward.
     */
    public static String formatBookingLines(List<LoyaltyReward> rewards, Customer customer, MessageTemplate template, Context context) {
        List<String> rewardNames = new ArrayList<>();
        int points = 0;
        // With rewards of 10 and 5 points and a balance of 20, the point token becomes 35.
        for (LoyaltyReward reward : rewards) {
            rewardNames.add(reward.getRewardItemString());
            points += reward.getPoint();
        }
        Calendar c = Calendar.getInstance();
        // The rewards list must hold at least one entry, since get(0) throws on an empty list.
        c.setTime(rewards.get(0).getAcquireDate());
        c.add(Calendar.MONTH, AppPreferences.getLoyaltyPointExpiry());
        // An expiry setting of 0 shows not-available instead of a date; a setting of 6 gives the
        // first acquire date moved six months on.
        String expiry = AppPreferences.getLoyaltyPointExpiry() == 0 ? context.getString(R.string.not_available)
                : FormatUtil.formatDateOnly(c.getTime());
        String body = template.getBody() == null ? "" : template.getBody();
        return body.replace(CUSTOMER_PLACEHOLDER, customer.getName())
                .replace(POINT_PLACEHOLDER, Integer.toString(points + customer.getCurrentPoint()))
                .replace(REWARD_PLACEHOLDER, FormatUtil.join(rewardNames, ", "))
                .replace(DATE_PLACEHOLDER, expiry);
    }
}
