/*
 * Reads a raw resource of "name--code--dial code" lines into a static list, on the calling thread.
 * A header entry is inserted before each row whose first letter differs from the previous row's,
 * which gives a sectioned list for a country picker. getCountries and getNumberCode see nothing
 * until loadCountries has succeeded once.
 */
package tv.lorvenor.auth.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.athena.util.AppContext;
import tv.lorvenor.auth.R;

public class CountryHelper {
    private static final String TAG = "CountryHelper";
    private static List<CountryInfo> countries;
    private static HashMap<String, Integer> indexMap;

    static {
        initIndexMap();
    }

    /**
     * Header entries have isIndex set and only englishName, holding the letter.
     */
    public static class CountryInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String englishName = "";
        public String code = "";
        public String numberCode = "";
        public boolean isIndex = false;

        // "Afghanistan--AF--93"
        public static CountryInfo parseString(String singleRowString) {
            if (singleRowString == null
                    || singleRowString.length() <= 0) {
                return null;
            }
            // Lines with fewer than three "--" fields return null and the loader skips them;
            // fields beyond the third are ignored.
            String[] splits = singleRowString.split("--");
            if (splits == null || splits.length <= 2) {
                return null;
            }
            CountryInfo info = new CountryInfo();
            info.englishName = splits[0];
            info.code = splits[1];
            info.numberCode = splits[2];
            return info;
        }
    }

    public static boolean hasCountries() {
        if (countries == null || countries.size() <= 0) {
            return false;
        }
        return true;
    }

    private static void initIndexMap() {
        indexMap = new HashMap<>();
    }

    //load 过程同步
    public static boolean loadCountries() {
        try {
            InputStream fis = AppContext.context.getResources()
                    .openRawResource(R.raw.country_new);

            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            List<CountryInfo> resultOfRowList = new ArrayList<>();
            String singleRow = "";

            String lastFirstLetter = "";
            while ((singleRow = br.readLine()) != null) {
                CountryInfo info = CountryInfo.parseString(singleRow);
                if (info != null) {
                    if (info.englishName != null
                            && info.englishName.length() > 0) {

                        String firstLetter = info.englishName.substring(0, 1);

                        // One header per change of first letter: a file grouped by letter gets one
                        // header per letter, but a letter that reappears later gets a second
                        // header.
                        if (TextUtils.isEmpty(lastFirstLetter) || !TextUtils.equals(lastFirstLetter, firstLetter)) {
                            lastFirstLetter = info.englishName.substring(0, 1);
                            resultOfRowList.add(createIndexInfo(lastFirstLetter));
                        }
                    }

                    // Rows with an empty name are still added, without a header.
                    resultOfRowList.add(info);
                }
            }

            // The list is replaced only after the whole file is read; on an exception the earlier
            // list stays and false is returned.
            countries = resultOfRowList;

            br.close();
            fis.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static List<CountryInfo> getCountries() {
        return countries;
    }

    public static String getNumberCode(String key) {
        List<CountryInfo> countries = getCountries();
        if (countries == null || countries.isEmpty()) {
            return "";
        }
        for (CountryInfo countryInfo : countries) {
            // Codes are compared exactly, including case.
            if (countryInfo.code.equals(key)) {
                return countryInfo.numberCode;
            }
        }
        // With no match, index 1 is returned, which is the first country after the leading header
        // when the first row has a name.
        return countries.get(1).numberCode;
    }

    private static CountryInfo createIndexInfo(String key) {
        CountryInfo info = new CountryInfo();
        info.isIndex = true;
        info.englishName = key;
        return info;
    }
}
