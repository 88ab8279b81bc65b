/*
 * Static helpers for turning numbers into display text, looking up colors, marking the user's
 * favourite location on the current card, sizing a list view to fit all its rows, and choosing
 * share targets. The only shared state is the application's current user and card, which
 * getFavLocation reads and writes back. ShareContentList relies on isAlreadyExist to keep one
 * entry per app package.
 */
package com.galberia.toojays.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.toojays.NeedHelpActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {


    /**
     * Cuts the text at the first dot, and looks for a comma only when there is no dot, so
     * "1,234.56" gives "1,234" and "12,50" gives "12".
     */
    public static String removeDotAndComma(String SPTotalTxt) {
        if (SPTotalTxt.contains(".")) {
            SPTotalTxt = SPTotalTxt.substring(0, SPTotalTxt.indexOf("."));
        } else if (SPTotalTxt.contains(",")) {
            SPTotalTxt = SPTotalTxt.substring(0, SPTotalTxt.indexOf(","));
        }
        return SPTotalTxt;
    }

    public static String IS_FIRST_TIME="is_first_time";

    /**
     * Whole values drop their fraction and others keep Java's double text: 5.0 gives "5", 5.25
     * gives "5.25".
     */
    public static String converDoubletoString(double number) {
        long doubleToInt = (long) number;
        return (number == doubleToInt) ? String.format("%d", doubleToInt) : String.format("%s", number);
    }

    /**
     * From API 23 the color comes through ContextCompat; older versions read it straight from the
     * context's Resources.
     */
    public static final int getColor(Context context, int id) {
        int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * English symbols keep '.' as the decimal separator whatever the device locale, and exactly
     * two fraction digits are shown: 3.456 gives "3.46" and 7 gives "7.00". The pattern asks for
     * no integer digit, so 0.5 gives ".50".
     */
    public static String roundOffDecimalValueUpto2digits(double valToBeRounded) {
        DecimalFormat df = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.ENGLISH));
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);
        return df.format(valToBeRounded);
    }

    public static final int Galberia_Redirect_Manual_To_Display_CODE = 2025;
    public static final String SHOW_INVITE_CODE = "SHOW_INVITE_CODE";

    /**
     * Runs only when the current user has a non-empty raw favourites value. Each favourite id is
     * parsed as an int and matched against the card's location ids; each match is flagged
     * selected. The break leaves only the inner loop, so when several favourites match, the one
     * that comes last in the user's list is returned. Any exception, such as a non-numeric id, is
     * printed and whatever matched so far, or null, is returned.
     */
    public static BusinessLocation getFavLocation() {
        BusinessLocation location = null;
        try {
            if (GalberiaApplication.getAppliation().getCurrentUser().getRawFavouriteLocations() != null && GalberiaApplication.getAppliation().getCurrentUser().getRawFavouriteLocations().length() > 0) {
                Card card = GalberiaApplication.getAppliation().getCurrentCard();
                User user = GalberiaApplication.getAppliation().getCurrentUser();
                if (card != null && user != null) {
                    for (int i = 0; i < user.getFavouriteLocations().size(); i++) {
                        for (int j = 0; j < card.getBusinessLocation().size(); j++) {
                            if (card.getBusinessLocation().get(j).getLocationId() == Integer.parseInt(user.getFavouriteLocations().get(i))) {
                                card.getBusinessLocation().get(j).setSelected(true);
                                location = card.getBusinessLocation().get(j);
                                break;
                            }
                        }
                    }
                    // Stores the card back on the application so the selected flags set above are
                    // kept there.
                    GalberiaApplication.getAppliation().setCurrentCard(card);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Adds up the measured height of every row, plus one divider between each pair of rows, and
     * sets that as the list's layout height. With three 100px rows and a 2px divider the height
     * becomes 304.
     */
    public static void getTotalHeightofListView(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            // Each row gets a width of at most 300dp converted to pixels and an unbounded height,
            // so the row reports its natural height for that width.
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            (int) (300 * listView.getResources().getDisplayMetrics().density), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * Opens the help screen activity; no email intent is built here.
     */
    public static void startEmailActivity(final Context context) {
        Intent intent = new Intent(context, NeedHelpActivity.class);
        context.startActivity(intent);
    }

    /**
     * Keeps only the activities whose package name contains one of the listed substrings, in the
     * order the PackageManager returns them. Because the match is on substrings, "mms" accepts any
     * package whose name contains it. Apps that offer several share activities show up once,
     * because isAlreadyExist is checked first.
     */
    public static List<ResolveInfo> ShareContentList(Context context, Intent shareIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activity = pm.queryIntentActivities(shareIntent, 0);
        List<ResolveInfo> shareList = new ArrayList<>();
        for (int i = 0; i < activity.size(); i++) {
            String package_name = activity.get(i).activityInfo.applicationInfo.packageName;
            System.out.println("package_name" + package_name);
            if (package_name.contains("android.email")
                    || package_name.contains("mms")
                    || package_name.contains("android.gm")
                    || package_name.contains("whatsapp")
                    || package_name.contains("hike")
                    || package_name.contains("com.facebook.orca")
                    || package_name.contains("com.twitter.android")
                    || package_name.contains("com.facebook.katana")) {
                if (!isAlreadyExist(shareList, activity.get(i))) {
                    shareList.add(activity.get(i));
                }
            }
        }
        return shareList;
    }

    /**
     * Linear scan that compares package names ignoring case; it returns true on the first match.
     */
    public static boolean isAlreadyExist(List<ResolveInfo> shareList, ResolveInfo resolveInfo) {
        for (int i = 0; i < shareList.size(); i++) {
            if (shareList.get(i).activityInfo.applicationInfo.packageName
                    .equalsIgnoreCase(resolveInfo.activityInfo.applicationInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
