/*
 * Runs aggregate SQL over the booking, stylist, goods and payment tables through the shared
 * `database` handle and turns the rows into chart-ready structures. Series queries feed
 * `buildSeries`, which reads columns by position (0 = time bucket, 1 = amount, 2 = name, 3 =
 * stylist or goods id) into a TreeMap keyed by bucket, with one float column per known stylist or
 * goods id plus a trailing catch-all column. Daily queries feed `buildSaleSummaries`, which needs
 * `SALE_DATE` and `SUM_FEE` columns in ascending date order, fills gaps with empty days and
 * attaches running week, month and year totals. The gender and customer-ranking queries map their
 * rows straight into `SalesSummary` objects. The public methods only fix the strftime pattern or
 * filters and delegate.
 */
package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.activity.stats.CustomerAnalysisActivity.CustomerAnalysisType;
import au.com.alrirex.db.entity.DailySales;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.SalesSummary;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.util.DateFormatter;
import app.util.LogUtil;
import app.util.EntityCache;
import app.util.PackageUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 汎用的な集計クエリ用メソッド集
 */
public class StatsQueries extends DbHolder {
    private static final String TAG = "StatsMgr";

    /**
     * Picks the id list that defines the columns in `buildSeries`: cached stylists for `service`,
     * every goods row for `goods`.
     */
    private enum SalesSource {
        service, goods
    }

    /**
     * Sums fee plus tip per period bucket and stylist over all bookings that have a customer, with
     * no date range. In SQLite `total(tip)` yields 0.0 when every tip is NULL, so missing tips do
     * not turn the sum into NULL.
     */
    private static Map<Long, Float[]> stylistSeries (String period, Integer stylistId) {
        // query
        String sql = " select strftime('" + period + "', start_datetime) as DATE_RANGE, "
                + " sum(fee) + total(tip) as SUM_FEE, "
                + "stylist.name, stylist_id "
                + " from booking left outer join stylist on (stylist_id=stylist._id) ";
        // With a stylist id, the result holds only that stylist's rows. Every other column of each
        // bucket stays 0.
        if(stylistId != null) sql += " where customer_id is not null "
                + " and stylist_id = " + stylistId;
        else sql += " where customer_id is not null ";

        // Grouping by bucket and stylist gives at most one row per pair. `buildSeries` relies on
        // this when it assigns an amount to a column instead of adding it.
        sql += " group by DATE_RANGE, stylist_id "
                + " order by DATE_RANGE, stylist_id";

        LogUtil.logDebug(TAG, sql);
        return buildSeries(sql, period, SalesSource.service);
    }

    /**
     * A non-null `period` means the bucket text is a date that is parsed back to epoch millis. A
     * null `period` means the bucket is a bare number, such as an hour or weekday, that is used as
     * the key directly.
     */
    private static Map<Long, Float[]> buildSeries (String sql, String period, SalesSource salesSource) {
        Cursor cr = database.rawQuery(sql, null);
        cr.moveToFirst();

        DateFormatter df = null;
        // Each supported strftime pattern is paired with a parse pattern of the same shape. For
        // example, "2012-02" from "%Y-%m" is read with "yyyy-MM", so every row of that month
        // shares one key. Any other pattern, including "%Y-%m-%d", falls to the day format.
        if(period != null) {
            switch(period) {
                case "%Y-%W":
                    df = new DateFormatter("yyyy-w", Locale.US);
                    break;
                case "%Y-%m":
                    df = new DateFormatter("yyyy-MM", Locale.US);
                    break;
                case "%Y":
                    df = new DateFormatter("yyyy", Locale.US);
                    break;
                default:
                    df = new DateFormatter("yyyy-MM-dd", Locale.US);
            }
        }

        // 店に存在するスタイリスト(サービス)/商品(商品売上)の数、グラフの種類を調べる
        // スタイリストまたは商品数、その他
        List<Integer> styList = new ArrayList<> ();
        // The order of ids in `styList` fixes the column order of every row array. Callers must
        // read the columns in the same order as the cached stylists or as `findAll()` returns the
        // goods.
        if(salesSource == SalesSource.service) {
            List<WeeklySchedule> stylistList = EntityCache.getStylists();
            for(WeeklySchedule s : stylistList) styList.add(s.getId());
            // Adds one more fixed column, so rows whose id is -11 get their own slot before the
            // catch-all column instead of landing in it.
            if (PackageUtil.isTapGroomApp()) {
                styList.add(-11); // FIXME please remove magic number -11
            }

        } else {
            List<Goods> goodsList = GoodsMasterMgr.findAll();
            for(Goods g : goodsList) styList.add(g.getId());
        }

        // A TreeMap keeps the keys ascending, so callers iterate buckets in time or numeric order
        // whatever order the rows arrive in.
        Map<Long, Float[]> result = new TreeMap<> ();
        // For an empty result the cursor is already past the end after `moveToFirst`, so the loop
        // never runs and an empty map is returned.
        while(cr.isAfterLast() == false) {
            try {
                long date;
                if(df != null) {
                    String d = cr.getString(0); // query result="2012-02" OR query result="2012" OR query result="2012-02-20"
                    Date tmp = df.parse(d);
                    date = tmp.getTime();
                } else {
                    // `%w` gives "0".."6" and `%H` gives "00".."23". `Long.parseLong("09")`
                    // returns 9, so hour keys run from 0 to 23.
                    date = Long.parseLong(cr.getString(0)); // this is hour or weekday
                }

                float amount = cr.getFloat(1);
                int stylistGoodsId = cr.getInt(3);

                // The first row seen for a bucket creates its array, so later stylists or goods in
                // the same bucket write into the same row.
                Float[] row = (Float[]) result.get(date);
                if(row == null) {
                    // For example, 3 stylists give a length of 4: indexes 0 to 2 map to the
                    // stylists and index 3 collects everything else.
                    row = new Float[styList.size() + 1]; // 1 more row for unknown stylist/goods
                    // Zero-filling means an id with no row in a bucket reads as 0 rather than
                    // null.
                    Arrays.fill(row, 0f);
                    result.put(date, row);
                }

                // The int is autoboxed to Integer, so this calls `indexOf(Object)` and matches by
                // value. It returns -1 for an id that is not listed.
                int styIndex = styList.indexOf(stylistGoodsId);
                LogUtil.logDebugFormat(TAG, "stylist %s index %d", cr.getString(2),styIndex);

                if(styIndex != -1) {
                    // Plain assignment is enough because the GROUP BY allows only one row per
                    // bucket and id.
                    row[styIndex] = amount;
                } else {
                    // Every unmatched id adds to this one slot.
                    row[row.length-1] += amount;
                }
            } catch (ParseException e) {
                // A bucket that fails to parse drops only that row. Language, country and variant
                // are logged because the parse depends on the formatter's locale handling.
                LogUtil.logException(e);
                LogUtil.logDebugOrReport(TAG, e.getMessage() + " lang:" + Locale.getDefault().getLanguage() + " country:" + Locale.getDefault().getCountry() + " variant:" + Locale.getDefault().getVariant());
                e.printStackTrace();
            }
            // The cursor advances outside the try block, so a failed row never stalls the loop.
            cr.moveToNext();
        }
        cr.close();
        return result;
    }

    /**
     *
     * Description :デイリー売上計算
     */
    private static List<DailySales> buildSaleSummaries (String sql) {
        // Builds one entry per calendar day, from the first to the last sale date, and returns
        // them newest first. Running totals are stored on the day that closes a week (Sunday), a
        // month or a year, and the last cursor row closes all three with whatever has built up.
        Cursor c = database.rawQuery(sql, null);
        LogUtil.logDebug(TAG, sql);
        c.moveToFirst();

        Date previousDate = null;
        List<DailySales> resultList = new ArrayList<> ();

        // One calendar serves two jobs: it computes the day before each sale and then steps
        // through the filler days.
        Calendar calendarSale = new GregorianCalendar();
        double tempWeek = 0;
        double tempMonth = 0;
        double tempYear = 0;

        while(!c.isAfterLast()) {
            LogUtil.logDebug(TAG, c.getString(c.getColumnIndex("SALE_DATE")));
            DailySales dailySales = new DailySales();
            Date saleDate = EntityMgrUtil.parseDate(c.getString(c.getColumnIndex("SALE_DATE")));
            dailySales.setSaleDate(saleDate);
            dailySales.setSales(c.getDouble(c.getColumnIndex("SUM_FEE")));
            // The calendar steps back one day, so the result can be compared with the previous
            // sale date to detect consecutive days.
            calendarSale.setTime(dailySales.getSaleDate());
            calendarSale.add(Calendar.DATE, -1);
            Date oneDayBeforeDate = calendarSale.getTime();
            //if previous date equals day before sale date, it means they are continuous days
            if (previousDate != null && !oneDayBeforeDate.equals(previousDate)) {
                LogUtil.logDebug(TAG, "oneDayBeforeSaleDate : " + EntityMgrUtil.formatDate(oneDayBeforeDate) + " test mili: " + oneDayBeforeDate.getTime());
                LogUtil.logDebug(TAG, "previousSaleDate : " + EntityMgrUtil.formatDate(previousDate) +  " test mili: " + previousDate.getTime());
                // Day count between the previous sale date and the day before this one. For
                // example, a previous date of the 1st and a sale on the 4th gives (3rd − 1st) = 2
                // filler days, the 2nd and 3rd. The division by 86,400,000 ms is rounded, so a
                // daylight saving shift of an hour still gives whole days.
                long vacantDays = Math.round((oneDayBeforeDate.getTime() - previousDate.getTime())/24.0/60/60/1000);
                LogUtil.logDebug(TAG, "vacant days : " + vacantDays);
                // Filling restarts from the previous sale date and advances one day per filler
                // entry, which ends on the day before the current sale.
                calendarSale.setTime(previousDate);
                for(int i=0; i < vacantDays; i++) {
                    DailySales vacantSales = new DailySales();
                    calendarSale.add(Calendar.DATE, 1);
                    vacantSales.setSaleDate(calendarSale.getTime());
                    // An empty filler day can still close a period. For example, a gap over a
                    // Sunday stores the week total built up so far on that Sunday and then resets
                    // it.
                    if (vacantSales.isLastDayOfYear()) {
                        vacantSales.setYearTotal(tempYear);
                        tempYear = 0;
                    }

                    if (vacantSales.isLastDayOfMonth()) {
                        vacantSales.setMonthTotal(tempMonth);
                        tempMonth = 0;
                    }

                    if (vacantSales.isSunday()) {
                        vacantSales.setWeekTotal(tempWeek);
                        tempWeek = 0;
                    }

                    resultList.add(vacantSales);
                }
            }

            // The day's sales are added before the closing checks, so a closing day's total
            // includes its own sales.
            tempYear += dailySales.getSales();
            tempMonth += dailySales.getSales();
            tempWeek += dailySales.getSales();
            LogUtil.logDebug(TAG, dailySales.getSaleDate().toString() + " week: " + tempWeek);
            // `c.isLast()` flushes partial totals onto the final row. For example, sales only on
            // Monday 3rd and Tuesday 4th put both amounts into Tuesday's week total.
            if (dailySales.isLastDayOfYear() || c.isLast()) {
                dailySales.setYearTotal(tempYear);
                tempYear = 0;
            }

            if (dailySales.isLastDayOfMonth()  || c.isLast()) {
                dailySales.setMonthTotal(tempMonth);
                tempMonth = 0;
            }

            if (dailySales.isSunday()  || c.isLast()) {
                dailySales.setWeekTotal(tempWeek);
                tempWeek = 0;
            }

            resultList.add(dailySales);

            // Only real sale dates become `previousDate`. Filler entries never reset the gap
            // check.
            previousDate = dailySales.getSaleDate();
            c.moveToNext();
        }
        LogUtil.logDebug(TAG, "salesList size : " + resultList.size());
        c.close();
        //Make list for latest date to be at top
        Collections.reverse(resultList);

        return resultList;
    }

    /**
     * 予約の数を取得する。
     *
     * @param period "%w" 曜日別、"%H" 時間別
     * @param stylistId nullでない場合、1スタイリストの回数のみ取得する
     */
    private static Map<Long, Float[]> bookingCountSeries (String period, Integer stylistId, boolean specifyComplete, Date fromDate, Date toDate) {
        // Counts bookings per bucket and stylist within a whole-day range. The bounds are text
        // comparisons, so the stored timestamps must sort lexically in the same way as the
        // formatted "date 00:00" and "date 23:59" strings.
        String sql = "select strftime('" + period + "', start_datetime), count(*),"
                + "stylist.name, stylist_id "
                + " from booking left outer join stylist on (stylist_id=stylist._id) "
                + " where       customer_id is not null "
                + " and start_datetime >= '" + EntityMgrUtil.formatDate(fromDate) + " 00:00' "
                + " and start_datetime <= '" + EntityMgrUtil.formatDate(toDate) + " 23:59' ";
        if(stylistId != null) sql += " and stylist_id = " + stylistId;
        // With `specifyComplete`, only bookings not flagged complete whose end time has already
        // passed (as of now) are counted.
        if(specifyComplete == true) sql += " and service_complete_flg != '1' "
                + "and end_datetime <= '" + EntityMgrUtil.formatDateTime(new Date()) + "' ";

        sql += " group by strftime('" + period + "', start_datetime), stylist_id";
        LogUtil.logDebug(TAG, sql);
        // No period is passed on, so `buildSeries` reads the weekday or hour bucket as a plain
        // number.
        return runSeriesQuery(sql, SalesSource.service);
    }

    /**
     * 商品売上を取得する。
     *
     * @param period "%w" 曜日別、"%H" 時間別
     * @param goodsId nullでない場合、1商品の売上のみ取得する
     */
    private static Map<Long, Float[]> goodsSalesSeries (String period, Integer goodsId, Date fromDate, Date toDate) {
        // Sums goods sales per bucket and goods item, linking each sale to its goods row and its
        // payment. The select list is ordered bucket, amount, name, id to match the positional
        // reads.
        String sql = "select strftime('" + period + "', payment_datetime), "
                + "sum(sales) , "
                + "name, goods_id "
                + " from goods_master, goods_sale, payment "
                + " where goods_master._id=goods_id and goods_sale.payment_id=payment._id "
                + " and PAYMENT_DATETIME IS NOT NULL "
                + " and payment_datetime >= '" + EntityMgrUtil.formatDate(fromDate) + " 00:00' "
                + " and payment_datetime <= '" + EntityMgrUtil.formatDate(toDate) + " 23:59' "
                + " and sales is not null ";
        if(goodsId != null) sql += " and goods_id = " + goodsId;
        sql += " group by strftime('" + period + "', payment_datetime), goods_id";
        LogUtil.logDebug(TAG, sql);

        return runSeriesQuery(sql, SalesSource.goods);
    }

    /**
     * サービス売上を取得する。
     *
     * @param period "%w" 曜日別、"%H" 時間別
     * @param stylistId nullでない場合、スタイリスト1人の売上のみ取得する
     */
    private static Map<Long, Float[]> serviceSalesSeries (String period, Integer stylistId, Date fromDate, Date toDate) {
        // Works like the booking count query but sums fee plus tip, and skips bookings whose fee
        // is NULL.
        String sql = "select strftime('" + period + "', start_datetime), "
                + "sum(fee) + total(tip) ,"
                + "stylist.name, stylist_id "
                + " from booking left outer join stylist on (stylist_id=stylist._id) "
                + " where       customer_id is not null "
                + " and start_datetime >= '" + EntityMgrUtil.formatDate(fromDate) + " 00:00' "
                + " and start_datetime <= '" + EntityMgrUtil.formatDate(toDate) + " 23:59' "
                + " and fee is not null ";
        if(stylistId != null) sql += " and stylist_id = " + stylistId;
        sql += " group by strftime('" + period + "', start_datetime), stylist_id";
        LogUtil.logDebug(TAG, sql);
        return runSeriesQuery(sql, SalesSource.service);
    }

    /**
     * 顧客性別種別の売上件数明細を取得する。
     */
    public static List<SalesSummary> customerGenderSummary(Date fromDate, Date toDate) {
        // Sums fee (tips not included) and counts paid bookings per customer gender within the
        // date range. Customers with a NULL gender code form their own group, which reaches
        // `setGenderCode` as null.
        String sql = "SELECT SUM(FEE) AS SALES, COUNT(*) AS COUNT, GENDER_CODE "
                + "FROM BOOKING, CUSTOMER "
                + "WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID "
                + " and START_DATETIME >= '" + EntityMgrUtil.formatDate(fromDate) + " 00:00' "
                + " and START_DATETIME <= '" + EntityMgrUtil.formatDate(toDate) + " 23:59' "
                + " and PAYMENT_ID is not null "
                + "GROUP BY GENDER_CODE";
        List<SalesSummary> resultList = new ArrayList<> ();
        Cursor c = database.rawQuery(sql, null);
        c.moveToFirst();
        LogUtil.logDebug(TAG, sql);
        while(!c.isAfterLast()) {
            SalesSummary ads = new SalesSummary();
            ads.setSales(c.getDouble(c.getColumnIndex("SALES")));
            ads.setCount(c.getInt(c.getColumnIndex("COUNT")));
            String genderCode = c.getString(c.getColumnIndex("GENDER_CODE"));
            ads.setGenderCode(genderCode);
            resultList.add(ads);

            c.moveToNext();
        }
        c.close();
        return resultList;
    }

    /**
     * Returns daily booking counts through the daily-sales builder. The count is aliased as
     * `SUM_FEE`, so each `DailySales` holds it as its sales value.
     */
    public static List<DailySales> dailyBookingCounts(Integer targetYearAndMonth, WeeklySchedule stylist, boolean specifyComplete) {
        String where = "";
        // The year-and-month value is appended as a LIKE prefix on `start_datetime`. A null value
        // applies no month filter.
        if(targetYearAndMonth != null) where = " and start_datetime like '" + targetYearAndMonth + "%'";
        if(stylist != null && stylist.getId() != null) where += " and stylist_id = " + stylist.getId();
        String sql = "SELECT strftime('%Y-%m-%d', start_datetime) as SALE_DATE, "
                + "       count(*) as SUM_FEE\t\t"
                + "from booking "
                + "       where customer_id is not null ";
        // The completion filter is added to `where` so that it lands after the base WHERE clause
        // together with the other filters.
        if(specifyComplete == true) where += " and service_complete_flg != '1' "
                + "and end_datetime <= '" + EntityMgrUtil.formatDateTime(new Date()) + "' ";

        sql += where
                + "      group by sale_date order by sale_date asc ";

        return buildSaleSummaries(sql);
    }

    /**
     * Returns daily goods sales per payment date, optionally for one goods item and one month. The
     * LIKE prefix is applied to `payment_datetime` here.
     */
    public static List<DailySales> dailyGoodsSales(Integer goodsId, Integer targetYearAndMonth) {
        String where = "";
        if(targetYearAndMonth != null) where = " and payment_datetime like '" + targetYearAndMonth + "%'";

        String sql = "SELECT strftime('%Y-%m-%d', PAYMENT_DATETIME) as SALE_DATE, "
                + "       sum(SALES) as SUM_FEE\t\t"
                + "from goods_sale, payment \t"
                + "    where payment._id = goods_sale.payment_id "
                + "       and SALE_DATE is not null ";

        if(goodsId != null) where += " and GOODS_ID = " + goodsId;
        sql += where + "      group by sale_date order by sale_date asc ";

        return buildSaleSummaries(sql);
    }

    /**
     * Returns daily service revenue (fee plus tip) per booking start date, optionally for one
     * stylist and one month.
     */
    public static List<DailySales> dailyServiceSales(Integer targetYearAndMonth, WeeklySchedule stylist) {
        String where = "";
        if(targetYearAndMonth != null) where = " and start_datetime like '" + targetYearAndMonth + "%'";
        String sql = "SELECT strftime('%Y-%m-%d', start_datetime) as SALE_DATE, "
                + "       sum(fee) + total(tip) as SUM_FEE\t\t"
                + "from booking "
                + "       where customer_id is not null ";

        if(stylist != null && stylist.getId() != null) where += " and stylist_id = " + stylist.getId();
        sql += where + "      group by sale_date order by sale_date asc ";

        return buildSaleSummaries(sql);
    }

    /**
     * Each ranking type supplies a SELECT whose base WHERE clause can take " AND ..." and exposes
     * `VALUE`, `NAME` and `CST_ID`. A shared date filter and a GROUP BY/ORDER BY are then
     * appended. Rankings sort highest first, except the visit-interval ranking, which puts the
     * shortest average gap first.
     */
    public static List<SalesSummary> customerRanking(CustomerAnalysisType type, Date fromDate, Date toDate) {
        // construct query for type
        String sql = "";
        String dateType = "START_DATETIME";
        // This is the default grouping (one row per customer) and ordering (largest value first).
        // Two ranking types below replace it.
        String Gr_Od_Condition = " GROUP BY CUSTOMER_ID ORDER BY VALUE DESC";
        if(type == CustomerAnalysisType.mostPaidTotal) {
            sql = "SELECT SUM(FEE) AS VALUE, NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID AND FEE > 0 AND CUSTOMER_ID IS NOT NULL AND CUSTOMER_ID > 0 ";		//f key contrain failure mitigation. CUSTOMER_ID > 0
        }else if(type == CustomerAnalysisType.mostPaidAverage) {
            // The average is the sum divided by the row count within the same group, so it is the
            // average fee per booking with a positive fee.
            sql = "SELECT SUM(FEE) AS SUM, COUNT() AS CNT, (SUM(FEE)/COUNT()) AS VALUE, CUSTOMER_ID, NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID AND FEE > 0 AND CUSTOMER_ID IS NOT NULL AND CUSTOMER_ID > 0 ";		//f key contrain failure mitigation. CUSTOMER_ID > 0
        }else if(type == CustomerAnalysisType.mostTipTotal) {
            sql = "SELECT SUM(TIP) AS VALUE, CUSTOMER_ID, NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID AND CUSTOMER_ID IS NOT NULL AND CUSTOMER_ID > 0 AND TIP > 0 ";		//f key contrain failure mitigation. CUSTOMER_ID > 0
        }else if(type == CustomerAnalysisType.mostTipAverage) {
            sql = "SELECT SUM(TIP) AS SUM, COUNT() AS CNT, (SUM(TIP)/COUNT()) AS VALUE, CUSTOMER_ID, NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID AND CUSTOMER_ID IS NOT NULL AND CUSTOMER_ID > 0 AND TIP > 0 ";		//f key contrain failure mitigation. CUSTOMER_ID > 0
        }else if(type == CustomerAnalysisType.mostGoodsPurchase) {
            // Goods purchases are credited to the customer on the payment, and the date filter
            // switches to the payment time.
            sql = "SELECT SUM(SALES) AS VALUE, SUM(QUANTITY), NAME, CUSTOMER._ID AS CST_ID FROM GOODS_SALE, CUSTOMER, PAYMENT WHERE GOODS_SALE.PAYMENT_ID = PAYMENT._ID AND PAYMENT.CUSTOMER_ID = CUSTOMER._ID ";
            dateType = "PAYMENT_DATETIME";
        }else if(type == CustomerAnalysisType.mostVisit) {
            sql = "SELECT COUNT(*) AS VALUE, CUSTOMER_ID, NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER WHERE BOOKING.CUSTOMER_ID = CUSTOMER._ID AND SERVICE_COMPLETE_FLG = 1 AND CUSTOMER_ID IS NOT NULL AND CUSTOMER_ID > 0 ";
        } else if (type == CustomerAnalysisType.shortIntervalVisit) {
            // This gives the average number of days between visits: the span from first to last
            // visit in seconds, divided by the number of gaps, then by seconds per day. For
            // example, 3 visits spread over 20 days give 20·86400 / 2 / 86400 = 10.
            sql = "SELECT (STRFTIME('%s',STRFTIME('%Y-%m-%d %H:%M:%S', MAX(START_DATETIME))) - STRFTIME('%s',STRFTIME('%Y-%m-%d %H:%M:%S', MIN(START_DATETIME)))) / (COUNT(*) - 1) /60/60/24 AS VALUE " +
                    ", MAX(START_DATETIME),  MIN(START_DATETIME), COUNT(*), NAME, CUSTOMER._ID AS CST_ID FROM BOOKING, CUSTOMER WHERE CUSTOMER_ID = CUSTOMER._ID " +
                    "AND SERVICE_COMPLETE_FLG = 1 AND CUSTOMER_ID > 0 ";			// MAX(START_DATETIME) and MIN(START_DATETIME) are for diagnostics.
            // Requiring more than 2 visits keeps `COUNT(*) - 1` at 2 or more, so the division
            // never divides by zero. Ascending order ranks the most frequent visitors first.
            Gr_Od_Condition = " GROUP BY CUSTOMER_ID HAVING COUNT(*) > 2  ORDER BY VALUE ASC";
        }else if(type == CustomerAnalysisType.mostCustomerReferral) {
            // CST1 is each referred customer and CST2 is the referrer. The query counts how many
            // customers name each referrer.
            sql = "SELECT COUNT(CST1.REFERRAL_CUSTOMER_ID) AS VALUE, CST1.REFERRAL_CUSTOMER_ID, CST2.NAME, CST2._ID AS CST_ID "
                    + "FROM CUSTOMER AS CST1, CUSTOMER AS CST2 WHERE CST1.REFERRAL_CUSTOMER_ID IS NOT NULL AND CST2._ID = CST1.REFERRAL_CUSTOMER_ID ";
            Gr_Od_Condition = " GROUP BY CST1.REFERRAL_CUSTOMER_ID ORDER BY VALUE DESC";
            // The date range applies to the referrer's registration time, not the time of each
            // referral.
            dateType = "CST2.REGISTER_TSTAMP";
        }

        // These bounds include seconds, unlike the series queries, and cover the whole of both end
        // days.
        sql += " AND " + dateType
                + " >= '" + EntityMgrUtil.formatDate(fromDate) + " 00:00:00'"
                + " AND " + dateType
                + " <= '" + EntityMgrUtil.formatDate(toDate) + " 23:59:59' ";
        sql += Gr_Od_Condition;

        List<SalesSummary> resultList = new ArrayList<> ();
        Cursor c = database.rawQuery(sql, null);
        c.moveToFirst();
        LogUtil.logDebug(TAG, sql);
        while(!c.isAfterLast()) {
            SalesSummary ads = new SalesSummary();
            // Count-style values are read with `getInt`, so the interval ranking stores whole
            // days. Amount-style values go into sales as doubles.
            if(type == CustomerAnalysisType.mostVisit || type == CustomerAnalysisType.shortIntervalVisit
                    || type == CustomerAnalysisType.mostCustomerReferral) {
                ads.setCount(c.getInt(c.getColumnIndex("VALUE")));
            }else {
                ads.setSales(c.getDouble(c.getColumnIndex("VALUE")));
            }
            ads.setName(c.getString(c.getColumnIndex("NAME")));
            ads.setId(c.getInt(c.getColumnIndex("CST_ID")));
            resultList.add(ads);

            c.moveToNext();
        }
        c.close();
        return resultList;
    }

    /**
     * スタイリスト別のサービス提供回数をperiod毎に取得する
     *
     * @param period "%Y-%m-%d" 日別、"%Y-%m" 月別、"%Y-%W"週別、"%Y" 年別
     * @param stylistId nullでない場合、1スタイリストの件数のみ取得する
     */
    private static Map<Long, Float[]> stylistBookingSeries (String period, Integer stylistId
            ,boolean specifyComplete) {
        // Counts bookings per period bucket and stylist over all history, with no date range. The
        // result is keyed by parsed date through `buildSeries`.
        String sql = " select strftime('" + period + "', start_datetime), count(*), stylist.name, stylist_id "
                + " from booking left outer join stylist on ( stylist_id=stylist._id ) ";
        if(stylistId != null) sql += " where customer_id is not null "
                + " and stylist_id = " + stylistId;
        else sql += " where customer_id is not null ";
        // Uses the same "not complete and already ended" restriction as `bookingCountSeries`,
        // measured against the current time.
        if (specifyComplete) sql += " and service_complete_flg != '1' "
                + "and end_datetime <= '" + EntityMgrUtil.formatDateTime(new Date()) + "' ";
        sql += " group by strftime('" + period + "', start_datetime),  stylist_id order by start_datetime, stylist_id";

        LogUtil.logDebug(TAG, sql);
        return buildSeries(sql, period, SalesSource.service);
    }

    /**
     * Sums goods sales per period bucket and goods item over all payments with a time. The payment
     * and goods-master joins sit in both branches because the WHERE clause is written out in full
     * in each.
     */
    private static Map<Long, Float[]> goodsSeries (String period, Integer goodsId) {
        // query
        String sql = " select strftime('" + period + "', PAYMENT_DATETIME) as DATE_RANGE, "
                + " sum(sales) as SUM_SALES, "
                + " NAME, GOODS_ID "
                + " from GOODS_SALE, PAYMENT, GOODS_MASTER ";
        if(goodsId != null) sql += " where PAYMENT_DATETIME IS NOT NULL "
                + " AND PAYMENT._ID = GOODS_SALE.PAYMENT_ID "
                + " and GOODS_ID = GOODS_MASTER._ID "
                + " and goods_id = " + goodsId;
        else sql += " where PAYMENT_DATETIME IS NOT NULL "
                + " AND PAYMENT._ID = GOODS_SALE.PAYMENT_ID "
                + " and GOODS_ID = GOODS_MASTER._ID ";

        sql += " group by DATE_RANGE, GOODS_ID "
                + " order by DATE_RANGE, GOODS_ID";

        LogUtil.logDebug(TAG, sql);
        return buildSeries(sql, period, SalesSource.goods);
    }

    public static Map<Long, Float[]> monthlyGoodsSeries (Integer goodsId) {
        // Monthly buckets give keys parsed from "yyyy-MM".
        return goodsSeries("%Y-%m", goodsId);
    }

    public static Map<Long, Float[]> weeklyGoodsSeries (Integer goodsId) {
        // Weekly buckets come from SQLite's `%W` week number and are parsed with the "yyyy-w"
        // pattern.
        return goodsSeries("%Y-%W", goodsId);
    }

    public static Map<Long, Float[]> yearlyGoodsSeries (Integer goodsId) {
        return goodsSeries("%Y", goodsId);
    }

    public static Map<Long, Float[]> dailyStylistSeries(Integer stylistId) {
        return stylistSeries("%Y-%m-%d"	, stylistId);
    }

    public static Map<Long, Float[]> monthlyStylistSeries (Integer stylistId) {
        return stylistSeries("%Y-%m", stylistId);
    }

    public static Map<Long, Float[]> weeklyStylistSeries (Integer stylistId) {
        return stylistSeries("%Y-%W", stylistId);
    }

    public static Map<Long, Float[]> yearlyStylistSeries (Integer stylistId) {
        return stylistSeries("%Y", stylistId);
    }

    /**
     * Passing a null period makes `buildSeries` use the numeric bucket as the key instead of
     * parsing a date.
     */
    private static Map<Long, Float[]> runSeriesQuery (String sql, SalesSource salesSource) {
        return buildSeries(sql, null, salesSource);
    }

    /*
     * 以下、集計日をkeyにしたメソッド
     */
    public static Map<Long, Float[]> weekdayBookingCounts(Integer stylistId, boolean specifyComplete
            ,Date fromDate, Date toDate ) {
        // Keys are weekdays from SQLite `%w`, 0 to 6, where 0 is Sunday.
        return bookingCountSeries("%w", stylistId, specifyComplete, fromDate, toDate);
    }

    public static Map<Long, Float[]> weekdayGoodsSales(Integer goodsId, Date fromDate, Date toDate) {
        return goodsSalesSeries("%w", goodsId, fromDate, toDate);
    }

    public static Map<Long, Float[]> weekdayServiceSales(Integer stylistId, Date fromDate, Date toDate) {
        return serviceSalesSeries("%w", stylistId, fromDate, toDate);
    }

    public static Map<Long, Float[]> hourBookingCounts(Integer stylistId, boolean specifyComplete
            ,Date fromDate, Date toDate) {
        // Keys are hours of the day, 0 to 23, taken from the booking start time.
        return bookingCountSeries("%H", stylistId, specifyComplete, fromDate, toDate);
    }

    public static Map<Long, Float[]> hourGoodsSales(Integer goodsId, Date fromDate, Date toDate) {
        return goodsSalesSeries("%H", goodsId, fromDate, toDate);
    }

    public static Map<Long, Float[]> hourServiceSales(Integer stylistId, Date fromDate, Date toDate) {
        return serviceSalesSeries("%H", stylistId, fromDate, toDate);
    }

    public static Map<Long, Float[]> dailyStylistBookings(Integer stylistId, boolean specifyComplete) {
        // Daily buckets fall to the "yyyy-MM-dd" parse pattern in `buildSeries`.
        return stylistBookingSeries("%Y-%m-%d", stylistId, specifyComplete);
    }

    public static Map<Long, Float[]> monthlyStylistBookings(Integer stylistId, boolean specifyComplete) {
        return stylistBookingSeries("%Y-%m", stylistId, specifyComplete);
    }

    public static Map<Long, Float[]> weeklyStylistBookings(Integer stylistId, boolean specifyComplete) {
        return stylistBookingSeries("%Y-%W", stylistId, specifyComplete);
    }

    public static Map<Long, Float[]> yearlyStylistBookings(Integer stylistId, boolean specifyComplete) {
        return stylistBookingSeries("%Y", stylistId, specifyComplete);
    }

    public static Map<Long, Float[]> dailyGoodsSeries(Integer goodsId) {
        // Daily goods buckets are parsed with the same default day pattern as the stylist series.
        return goodsSeries("%Y-%m-%d", goodsId);
    }
}
