/*
 * Helpers for the pets attached to a booking. They show a multi-select pet dialog, join pet names
 * into display text, and load and save booking-pet links through ServicedPetMgr. getBookingPets
 * returns pets only on the grooming app, and savePets can clear a booking's existing links before
 * inserting new ones.
 */
package app.util;

import android.content.Context;

import app.db.mgr.ServicedPetMgr;
import app.ui.ListDialogFragment;
import app.ui.ListDialogFragment.ListSelectionListener;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.Pet;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public class PetSelectionUtil {

    /**
     * context must be a BaseActivity, since its fragment manager shows the dialog. Row i of the
     * dialog and initialSelection[i] both describe petList.get(i). Pets on an existing booking are
     * matched to servicedPetList by id.
     */
    public static void showPetPicker(Context context, ListSelectionListener listener, List<Pet> petList, List<Pet> servicedPetList, Booking booking) {
        boolean[] initialSelection = new boolean[petList.size()];
        List<List<String>> petRecords = new ArrayList<List<String>>();
        for(int i = 0 ; i < petList.size() ; i++) {
            Pet p = petList.get(i);
            // on new booking, set all as default. Else (existing Booking) check if it's stored under existing booking
            if(booking.getId() == null) {
                initialSelection[i] = true;
            } else {
                for(Pet servicedPet : servicedPetList) {
                    if(servicedPet.getId().equals(p.getId())) {
                        initialSelection[i] = true;
                        break;
                    }
                }
            }
            List<String> values = new ArrayList<String>();
            values.add(p.getName());
            values.add(p.getBreed());
            petRecords.add(values);
        }
        String[] headers = new String[] { context.getString(R.string.name), context.getString(R.string.breed)};
        // Relative column widths for the name and breed columns.
        float[] weightList = new float[] { 1.0f, 0.8f };
        ListDialogFragment sel = ListDialogFragment.newInstance(petRecords, headers, weightList, R.string.pet, initialSelection, listener);
        sel.show(((BaseActivity)context).getSupportFragmentManager(), "test");
    }

    /**
     * Comma-separated names, e.g. "Rex, Tom"; an empty list gives an empty string.
     */
    public static String joinPetNames(List<Pet> petList) {
        StringBuffer petListString = new StringBuffer();
        for(Pet p : petList) {
            if(petListString.length() != 0) petListString.append(", ");
            petListString.append(p.getName());
        }
        return petListString.toString();
    }

    // pet breed is optional -> exclude if not set
    public static String joinPetNamesWithBreed(List<Pet> petList) {
        StringBuffer petListString = new StringBuffer();
        for(Pet p : petList) {
            if(petListString.length() != 0) petListString.append(", ");
            petListString.append(p.getName());
            // Example: "Rex[Poodle], Tom" when Tom has no breed.
            if(!FormatUtil.isEmpty(p.getBreed())) petListString.append(String.format("[%s]", p.getBreed()));
        }
        return petListString.toString();
    }

    // return the pets serviced under the booking
    public static List<Pet> getBookingPets(Booking booking) {
        List<Pet> servicedPets = new ArrayList<>();
        // Other app variants have no booking pets, so an empty list is returned without a database
        // query.
        if(!PackageUtil.isTapGroomApp()) return servicedPets;
        List<BookingPet> bookingPets = ServicedPetMgr.findByBooking(booking.getId());
        for(BookingPet bp : bookingPets) {
            servicedPets.add(bp.getPet());
        }
        return servicedPets;
    }

    public static void savePets(List<Pet> servicedPetList, Booking booking, boolean deletePetServiceRecord) {
        // With false, existing links for the booking are not removed here, and every pet in the
        // list is inserted as a new record.
        if(deletePetServiceRecord) ServicedPetMgr.deleteByBooking(booking);
        for(Pet p : servicedPetList) {
            BookingPet bp = new BookingPet();
            bp.setBooking(booking);
            bp.setPet(p);
            ServicedPetMgr.insert(bp);
        }
    }
}
