/*
 * Holds a named weekly schedule: a start time, an end time and a flag for each of the seven days.
 * Callers pick a day with a Calendar day-of-week constant; getStartForDay, getEndForDay and
 * isDayEnabled dispatch to the per-day methods, and any value outside Monday to Saturday falls
 * through to Sunday. Each per-day OrDefault getter returns its stored time only when that day's
 * flag is false and the time is not null. Otherwise it returns the matching open or close time
 * from AppPreferences. The reserved id -11 marks the kennel entry, which gets a looked-up label
 * when it has no name.
 */
package au.com.alrirex.db.entity;

import java.util.Calendar;
import java.util.Date;

import app.util.AppPreferences;
import app.util.LabelLookup;
import net.alrirex.tapbiz.R;

public class WeeklySchedule extends BaseEntity  implements NamedItem {
	private static final long serialVersionUID = -4585965525510897137L;

	/**
	 * name may be null; getName then substitutes the kennel label, but only for the kennel entry.
	 */
	private String name;
	private Integer viewOrder;

	/**
	 * Each day has a start, an end and a flag. The flag decides whether the stored times or the
	 * AppPreferences times are used, as the OrDefault getters show.
	 */
	private Date monStart;
	private Date monEnd;
	private boolean monFlg;
	private Date tueStart;
	private Date tueEnd;
	private boolean tueFlg;
	private Date wedStart;
	private Date wedEnd;
	private boolean wedFlg;
	private Date thuStart;
	private Date thuEnd;
	private boolean thuFlg;
	private Date friStart;
	private Date friEnd;
	private boolean friFlg;
	private Date satStart;
	private Date satEnd;
	private boolean satFlg;
	private Date sunStart;
	private Date sunEnd;
	private boolean sunFlg;

	public Date getFriEndOrDefault() {
		// The stored time wins only when the flag is off and a value is present: friFlg false with
		// friEnd set returns friEnd. friFlg true returns the preference close time even when
		// friEnd is set, and so does a null friEnd.
		if(!friFlg && friEnd != null) {
			return friEnd;
		}
		return AppPreferences.getFriCloseTime();
	}

	public Date getFriStartOrDefault() {
		if(!friFlg && friStart != null) {
			return friStart;
		}
		return AppPreferences.getFriOpenTime();
	}
	public Date getMonEndOrDefault() {
		if(!monFlg && monEnd != null) {
			return monEnd;
		}
		return AppPreferences.getMonCloseTime();
	}
	public Date getMonStartOrDefault() {
		// The same rule applies to the Monday start: monFlg true or a null monStart yields
		// AppPreferences.getMonOpenTime().
		if(!monFlg && monStart != null) {
			return monStart;
		}
		return AppPreferences.getMonOpenTime();
	}
	public Date getSatEndOrDefault() {
		if(!satFlg && satEnd != null) {
			return satEnd;
		}
		return AppPreferences.getSatCloseTime();
	}
	public Date getSatStartOrDefault() {
		if(!satFlg && satStart != null) {
			return satStart;
		}
		return AppPreferences.getSatOpenTime();
	}

	public Date getStartForDay(int dayOfWeek) {
		// Calendar constants run from SUNDAY, which is 1, to SATURDAY, which is 7. Any other
		// number, such as 0 or a zero-based day index, lands in the Sunday branch instead of
		// failing.
		switch(dayOfWeek) {
			case Calendar.MONDAY:
				return getMonStartOrDefault();
			case Calendar.TUESDAY:
				return getTueStartOrDefault();
			case Calendar.WEDNESDAY:
				return getWedStartOrDefault();
			case Calendar.THURSDAY:
				return getThuStartOrDefault();
			case Calendar.FRIDAY:
				return getFriStartOrDefault();
			case Calendar.SATURDAY:
				return getSatStartOrDefault();
			case Calendar.SUNDAY:
			default:
				return getSunStartOrDefault();
		}
	}

	public Date getSunEndOrDefault() {
		if(!sunFlg && sunEnd != null) {
			return sunEnd;
		}
		return AppPreferences.getSunCloseTime();
	}
	public Date getSunStartOrDefault() {
		// Sunday follows the same rule, and it also serves every unmatched day number through the
		// dispatch methods.
		if(!sunFlg && sunStart != null) {
			return sunStart;
		}
		return AppPreferences.getSunOpenTime();
	}
	public Date getThuEndOrDefault() {
		if(!thuFlg && thuEnd != null) {
			return thuEnd;
		}
		return AppPreferences.getThuCloseTime();
	}
	public Date getThuStartOrDefault() {
		if(!thuFlg && thuStart != null) {
			return thuStart;
		}
		return AppPreferences.getThuOpenTime();
	}
	public Date getTueEndOrDefault() {
		if(!tueFlg && tueEnd != null) {
			return tueEnd;
		}
		return AppPreferences.getTueCloseTime();
	}
	public Date getTueStartOrDefault() {
		if(!tueFlg && tueStart != null) {
			return tueStart;
		}
		return AppPreferences.getTueOpenTime();
	}
	public Date getWedEndOrDefault() {
		if(!wedFlg && wedEnd != null) {
			return wedEnd;
		}
		return AppPreferences.getWedCloseTime();
	}
	public Date getWedStartOrDefault() {
		if(!wedFlg && wedStart != null) {
			return wedStart;
		}
		return AppPreferences.getWedOpenTime();
	}

	@Override
	public String getName() {
		// A set name always wins; without one, only the kennel entry gets a label, and every other
		// unnamed schedule returns null.
		if(name != null) {
			return name;
		} else if(isKennel()) {
			return LabelLookup.labelForId(R.string.kennel);
		}
		return null;
	}
	public boolean isDayEnabled(int dayOfWeek) {
		// Returns the raw flag, not the OrDefault choice; a flag that is true here is the case in
		// which the time getters ignore the stored times.
		switch(dayOfWeek) {
			case Calendar.MONDAY:
				return isMonFlg();
			case Calendar.TUESDAY:
				return isTueFlg();
			case Calendar.WEDNESDAY:
				return isWedFlg();
			case Calendar.THURSDAY:
				return isThuFlg();
			case Calendar.FRIDAY:
				return isFriFlg();
			case Calendar.SATURDAY:
				return isSatFlg();
			case Calendar.SUNDAY:
			default:
				return isSunFlg();
		}
	}

	public Date getEndForDay(int dayOfWeek) {
		// Mirrors getStartForDay case by case, so the start and end for the same number always
		// come from the same day.
		switch(dayOfWeek) {
			case Calendar.MONDAY:
				return getMonEndOrDefault();
			case Calendar.TUESDAY:
				return getTueEndOrDefault();
			case Calendar.WEDNESDAY:
				return getWedEndOrDefault();
			case Calendar.THURSDAY:
				return getThuEndOrDefault();
			case Calendar.FRIDAY:
				return getFriEndOrDefault();
			case Calendar.SATURDAY:
				return getSatEndOrDefault();
			case Calendar.SUNDAY:
			default:
				return getSunEndOrDefault();
		}
	}

	public void setSatStart(Date satStart) {
		this.satStart = satStart;
	}
	public void setSunEnd(Date sunEnd) {
		this.sunEnd = sunEnd;
	}
	public Date getFriEnd() {
		return friEnd;
	}
	public void setSunFlg(boolean sunFlg) {
		this.sunFlg = sunFlg;
	}
	public void setSunStart(Date sunStart) {
		this.sunStart = sunStart;
	}
	public Date getFriStart() {
		return friStart;
	}
	public void setThuEnd(Date thuEnd) {
		this.thuEnd = thuEnd;
	}
	public void setThuFlg(boolean thuFlg) {
		this.thuFlg = thuFlg;
	}
	public void setThuStart(Date thuStart) {
		this.thuStart = thuStart;
	}
	public Date getMonEnd() {
		return monEnd;
	}
	public void setTueEnd(Date tueEnd) {
		this.tueEnd = tueEnd;
	}
	public void setTueFlg(boolean tueFlg) {
		this.tueFlg = tueFlg;
	}
	public Date getMonStart() {
		return monStart;
	}
	public void setTueStart(Date tueStart) {
		this.tueStart = tueStart;
	}
	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}
	public Date getSatEnd() {
		return satEnd;
	}
	public void setWedEnd(Date wedEnd) {
		this.wedEnd = wedEnd;
	}
	public void setWedFlg(boolean wedFlg) {
		this.wedFlg = wedFlg;
	}
	public Date getSatStart() {
		return satStart;
	}
	public void setWedStart(Date wedStart) {
		this.wedStart = wedStart;
	}
	public Date getSunEnd() {
		return sunEnd;
	}
	public Date getSunStart() {
		return sunStart;
	}
	public Date getThuEnd() {
		return thuEnd;
	}
	public Date getThuStart() {
		return thuStart;
	}
	public Date getTueEnd() {
		return tueEnd;
	}
	public Date getTueStart() {
		return tueStart;
	}
	public Date getWedEnd() {
		return wedEnd;
	}
	public Date getWedStart() {
		return wedStart;
	}
	public boolean isFriFlg() {
		return friFlg;
	}
	/**
	 * Integer.equals makes this null-safe: a schedule with a null id is never the kennel.
	 */
	public boolean isKennel() {
		// the kennel entry uses the reserved id -11
		return Integer.valueOf(-11).equals(id);
	}
	public boolean isMonFlg() {
		return monFlg;
	}
	@Override
	public Integer getViewOrder() {
		return viewOrder;
	}
	public boolean isSatFlg() {
		return satFlg;
	}
	public boolean isSunFlg() {
		return sunFlg;
	}
	public boolean isThuFlg() {
		return thuFlg;
	}
	public boolean isTueFlg() {
		return tueFlg;
	}
	public boolean isWedFlg() {
		return wedFlg;
	}
	public void setFriEnd(Date friEnd) {
		this.friEnd = friEnd;
	}
	public void setFriFlg(boolean friFlg) {
		this.friFlg = friFlg;
	}
	public void setFriStart(Date friStart) {
		this.friStart = friStart;
	}
	/**
	 * Returns the raw name field, without the kennel fallback that getName applies, so an unnamed
	 * kennel entry yields null here.
	 */
	@Override
	public String toString() {
		return name;
	}
	public void setMonEnd(Date monEnd) {
		this.monEnd = monEnd;
	}
	public void setMonFlg(boolean monFlg) {
		this.monFlg = monFlg;
	}
	public void setMonStart(Date monStart) {
		this.monStart = monStart;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSatEnd(Date satEnd) {
		this.satEnd = satEnd;
	}
	public void setSatFlg(boolean satFlg) {
		this.satFlg = satFlg;
	}
}
