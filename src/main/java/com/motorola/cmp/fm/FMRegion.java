/*
 * Maps FM regions to a band number and a display-name string resource, and stores the chosen
 * region index and how it was chosen (automatic or by the user) in the "PelvaZoPrefsFile"
 * preferences. It can also work out a region index from the device's country.
 * getRegionIndexByLocation reads a country code from TelephonyManager or from the default locale,
 * then finds it in COUNTRIES to get an index into REGIONS; the caller can then store that index
 * with saveCurrentRegion. The getSaved* readers and FMSettings read the stored index back, with 0
 * as the default when nothing is stored. The name and band lookups fall back to entry 0 when the
 * index is out of range. Listeners can be attached to the same preferences file to observe saves.
 */
package com.motorola.cmp.fm;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.pelvazo.common.Log;
import com.pelvazo.fmplayer.android.R;

import java.util.Locale;

/** 
 * Allows manipulation on FM Radio regions including information relating to a
 * region <br/>
 *
 */
public final class FMRegion {

    /**
     * Stores the current region mode _is_ automatically selected.
     * 
     * @link FMRegion
     */
    public static final int MODE_AUTO_SELECTED = 0;
    
    /**
     * Stores the region mode _is_ manually selected by user.
     * 
     * @link FMRegion
     */
    public static final int MODE_USER_SELECTED = 1;

    /**
     * Preference key for storing the FM region.
     */
    public static final String PREF_REGION = "REGION";

    /**
     * Preference key for storing the FM region mode.
     */
    private static final String PREF_MODE = "MODE";

    /**
     * Each entry is { band, region name string resource }. The position of an
     * entry is the region index.
     */
    private static final int[][] REGIONS = {
        { 1, R.string.fm_radio_region_africa }, 
        { 1, R.string.fm_radio_region_asia },
        { 2, R.string.fm_radio_region_asia_indonesia }, 
        { 3, R.string.fm_radio_region_asia_japan },
        { 2, R.string.fm_radio_region_asia_thailand }, 
        { 0, R.string.fm_radio_region_asia_south_korea },
        { 1, R.string.fm_radio_region_australia }, 
        { 1, R.string.fm_radio_region_europe },
        { 2, R.string.fm_radio_region_europe_germany }, 
        { 2, R.string.fm_radio_region_europe_greece },
        { 2, R.string.fm_radio_region_europe_italy }, 
        { 2, R.string.fm_radio_region_europe_switzerland },
        { 1, R.string.fm_radio_region_india }, 
        { 0, R.string.fm_radio_region_latin_america },
        { 1, R.string.fm_radio_region_middle_east }, 
        { 1, R.string.fm_radio_region_russia },
        { 0, R.string.fm_radio_region_usa }
    };
	
	/*
	 * Each entry is { MCC, ISO alpha-2, ISO alpha-3, country name, continent, region index }.
	 */
	private static final String[][] COUNTRIES = {
	     {"603", "DZ", "DZA", "Algeria", "AF", "0"} ,
	     {"631", "AO", "AGO", "Angola", "AF", "0"} ,
	     {"616", "BJ", "BEN", "Benin", "AF", "0"} ,
	     {"652", "BW", "BWA", "Botswana", "AF", "0"} ,
	     {"613", "BF", "BFA", "Burkina Faso", "AF", "0"} ,
	     {"642", "BI", "BDI", "Burundi", "AF", "0"} ,
	     {"624", "CM", "CMR", "Cameroon", "AF", "0"} ,
	     {"625", "CV", "CPV", "Cape Verde", "AF", "0"} ,
	     {"623", "CF", "CAF", "Central African Republic", "AF", "0"} ,
	     {"622", "TD", "TCD", "Chad", "AF", "0"} ,
	     {"654", "KM", "COM", "Comoros", "AF", "0"} ,
	     {"612", "CI", "CIV", "Cote d'Ivoire", "AF", "0"} ,
	     {"630", "CD", "COD", "Democratic Republic of the Congo", "AF", "0"} ,
	     {"638", "DJ", "DJI", "Djibouti", "AF", "0"} ,
	     {"602", "EG", "EGY", "Egypt", "AF", "0"} ,
	     {"627", "GQ", "GNQ", "Equatorial Guinea", "AF", "0"} ,
	     {"657", "ER", "ERI", "Eritrea", "AF", "0"} ,
	     {"636", "ET", "ETH", "Ethiopia", "AF", "0"} ,
	     {"628", "GA", "GAB", "Gabonese Republic", "AF", "0"} ,
	     {"607", "GM", "GMB", "Gambia", "AF", "0"} ,
	     {"620", "GH", "GHA", "Ghana", "AF", "0"} ,
	     {"611", "GN", "GIN", "Guinea", "AF", "0"} ,
	     {"632", "GW", "GNB", "Guinea-Bissau", "AF", "0"} ,
	     {"639", "KE", "KEN", "Kenya", "AF", "0"} ,
	     {"651", "LS", "LSO", "Lesotho", "AF", "0"} ,
	     {"618", "LR", "LBR", "Liberia", "AF", "0"} ,
	     {"606", "LY", "LBY", "Libya", "AF", "0"} ,
	     {"646", "MG", "MDG", "Madagascar", "AF", "0"} ,
	     {"650", "MW", "MWI", "Malawi", "AF", "0"} ,
	     {"610", "ML", "MLI", "Mali", "AF", "0"} ,
	     {"609", "MR", "MRT", "Mauritania", "AF", "0"} ,
	     {"617", "MU", "MUS", "Mauritius", "AF", "0"} ,
	     {"604", "MA", "MAR", "Morocco", "AF", "0"} ,
	     {"643", "MZ", "MOZ", "Mozambique", "AF", "0"} ,
	     {"649", "NA", "NAM", "Namibia", "AF", "0"} ,
	     {"614", "NE", "NER", "Niger", "AF", "0"} ,
	     {"621", "NG", "NGA", "Nigeria", "AF", "0"} ,
	     {"629", "CG", "COG", "Republic of the Congo", "AF", "0"} ,
	     {"647", "RE", "REU", "Reunion (France)", "AF", "0"} ,
	     {"635", "RW", "RWA", "Rwandese Republic", "AF", "0"} ,
	     {"626", "ST", "STP", "Sao Tome and Principe", "AF", "0"} ,
	     {"608", "SN", "SEN", "Senegal", "AF", "0"} ,
	     {"633", "SC", "SYC", "Seychelles", "AF", "0"} ,
	     {"619", "SL", "SLE", "Sierra Leone", "AF", "0"} ,
	     {"637", "SO", "SOM", "Somalia", "AF", "0"} ,
	     {"655", "ZA", "ZAF", "South Africa", "AF", "0"} ,
	     {"634", "SD", "SDN", "Sudan", "AF", "0"} ,
	     {"653", "SZ", "SWZ", "Swaziland", "AF", "0"} ,
	     {"640", "TZ", "TZA", "Tanzania", "AF", "0"} ,
	     {"615", "TG", "TGO", "Togolese Republic", "AF", "0"} ,
	     {"605", "TN", "TUN", "Tunisia", "AF", "0"} ,
	     {"641", "UG", "UGA", "Uganda", "AF", "0"} ,
	     {"645", "ZM", "ZMB", "Zambia", "AF", "0"} ,
	     {"648", "ZW", "ZWE", "Zimbabwe", "AF", "0"} ,
	     {"412", "AF", "AFG", "Afghanistan", "AS", "1"} ,
	     {"283", "AM", "ARM", "Armenia", "AS", "1"} ,
	     {"400", "AZ", "AZE", "Azerbaijani Republic", "AS", "1"} ,
	     {"426", "BH", "BHR", "Bahrain", "AS", "1"} ,
	     {"470", "BD", "BGD", "Bangladesh", "AS", "1"} ,
	     {"402", "BT", "BTN", "Bhutan", "AS", "1"} ,
	     {"528", "BN", "BRN", "Brunei Darussalam", "AS", "1"} ,
	     {"456", "KH", "KHM", "Cambodia", "AS", "1"} ,
	     {"460", "CN", "CHN", "China", "AS", "1"} ,
	     {"280", "CY", "CYP", "Cyprus", "AS", "1"} ,
	     {"514", "TL", "TLS", "East Timor", "AS", "1"} ,
	     {"282", "GE", "GEO", "Georgia", "AS", "1"} ,
	     {"454", "HK", "HKG", "Hong Kong (PRC)", "AS", "1"} ,
	     {"404", "IN", "IND", "India", "AS", "12"} ,
	     {"405", "IN", "IND", "India", "AS", "12"} ,
	     {"510", "ID", "IDN", "Indonesia", "AS", "2"} ,
	     {"432", "IR", "IRN", "Iran", "AS", "1"} ,
	     {"418", "IQ", "IRQ", "Iraq", "AS", "1"} ,
	     {"425", "IL", "ISR", "Israel", "AS", "1"} ,
	     {"441", "JP", "JPN", "Japan", "AS", "3"} ,
	     {"440", "JP", "JPN", "Japan", "AS", "3"} ,
	     {"416", "JO", "JOR", "Jordan", "AS", "1"} ,
	     {"401", "KZ", "KAZ", "Kazakhstan", "AS", "1"} ,
	     {"467", "KP", "PRK", "Korea, North", "AS", "1"} ,
	     {"450", "KR", "KOR", "Korea, South", "AS", "5"} ,
	     {"419", "KW", "KWT", "Kuwait", "AS", "1"} ,
	     {"437", "KG", "KGZ", "Kyrgyz Republic", "AS", "1"} ,
	     {"457", "LA", "LAO", "Laos", "AS", "1"} ,
	     {"415", "LB", "LBN", "Lebanon", "AS", "1"} ,
	     {"455", "MO", "MAC", "Macau (PRC)", "AS", "1"} ,
	     {"502", "MY", "MYS", "Malaysia", "AS", "1"} ,
	     {"472", "MV", "MDV", "Maldives", "AS", "1"} ,
	     {"428", "MN", "MNG", "Mongolia", "AS", "1"} ,
	     {"414", "MM", "MMR", "Myanmar", "AS", "1"} ,
	     {"429", "NP", "NPL", "Nepal", "AS", "1"} ,
	     {"422", "OM", "OMN", "Oman", "AS", "1"} ,
	     {"410", "PK", "PAK", "Pakistan", "AS", "1"} ,
	     {"423", "PS", "PSE", "Palestine", "AS", "1"} ,
	     {"515", "PH", "PHL", "Philippines", "AS", "1"} ,
	     {"427", "QA", "QAT", "Qatar", "AS", "1"} ,
	     {"420", "SA", "SAU", "Saudi Arabia", "AS", "1"} ,
	     {"525", "SG", "SGP", "Singapore", "AS", "1"} ,
	     {"413", "LK", "LKA", "Sri Lanka", "AS", "1"} ,
	     {"417", "SY", "SYR", "Syria", "AS", "1"} ,
	     {"466", "TW", "TWN", "Taiwan", "AS", "1"} ,
	     {"436", "TJ", "TJK", "Tajikistan", "AS", "1"} ,
	     {"520", "TH", "THA", "Thailand", "AS", "4"} ,
	     {"286", "TR", "TUR", "Turkey", "AS", "1"} ,
	     {"438", "TM", "TKM", "Turkmenistan", "AS", "1"} ,
	     {"424", "AE", "ARE", "United Arab Emirates", "AS", "1"} ,
	     {"430", "AE", "ARE", "United Arab Emirates (Abu Dhabi)", "AS", "1"} ,
	     {"431", "AE", "ARE", "United Arab Emirates (Dubai)", "AS", "1"} ,
	     {"434", "UZ", "UZB", "Uzbekistan", "AS", "1"} ,
	     {"452", "VN", "VNM", "Viet Nam", "AS", "1"} ,
	     {"421", "YE", "YEM", "Yemen", "AS", "1"} ,
	     {"276", "AL", "ALB", "Albania", "EU", "7"} ,
	     {"213", "AD", "AND", "Andorra", "EU", "7"} ,
	     {"232", "AT", "AUT", "Austria", "EU", "7"} ,
	     {"257", "BY", "BLR", "Belarus", "EU", "7"} ,
	     {"206", "BE", "BEL", "Belgium", "EU", "7"} ,
	     {"218", "BA", "BIH", "Bosnia and Herzegovina", "EU", "7"} ,
	     {"284", "BG", "BGR", "Bulgaria", "EU", "7"} ,
	     {"219", "HR", "HRV", "Croatia", "EU", "7"} ,
	     {"230", "CZ", "CZE", "Czech Republic", "EU", "7"} ,
	     {"238", "DK", "DNK", "Denmark", "EU", "7"} ,
	     {"248", "EE", "EST", "Estonia", "EU", "7"} ,
	     {"288", "FO", "FRO", "Faroe Islands (Denmark)", "EU", "7"} ,
	     {"244", "FI", "FIN", "Finland", "EU", "7"} ,
	     {"208", "FR", "FRA", "France", "EU", "7"} ,
	     {"262", "DE", "DEU", "Germany", "EU", "8"} ,
	     {"266", "GI", "GIB", "Gibraltar (UK)", "EU", "7"} ,
	     {"202", "GR", "GRC", "Greece", "EU", "9"} ,
	     {"216", "HU", "HUN", "Hungary", "EU", "7"} ,
	     {"274", "IS", "ISL", "Iceland", "EU", "7"} ,
	     {"272", "IE", "IRL", "Ireland", "EU", "7"} ,
	     {"222", "IT", "ITA", "Italy", "EU", "10"} ,
	     {"247", "LV", "LVA", "Latvia", "EU", "7"} ,
	     {"295", "LI", "LIE", "Liechtenstein", "EU", "7"} ,
	     {"246", "LT", "LTU", "Lithuania", "EU", "7"} ,
	     {"270", "LU", "LUX", "Luxembourg", "EU", "7"} ,
	     {"278", "MT", "MLT", "Malta", "EU", "7"} ,
	     {"259", "MD", "MDA", "Moldova", "EU", "7"} ,
	     {"212", "MC", "MCO", "Monaco", "EU", "7"} ,
	     {"297", "ME", "MNE", "Montenegro (Republic of)", "EU", "7"} ,
	     {"204", "NL", "NLD", "Netherlands", "EU", "7"} ,
	     {"242", "NO", "NOR", "Norway", "EU", "7"} ,
	     {"260", "PL", "POL", "Poland", "EU", "7"} ,
	     {"268", "PT", "PRT", "Portugal", "EU", "7"} ,
	     {"294", "MK", "MKD", "Republic of Macedonia", "EU", "7"} ,
	     {"226", "RO", "ROU", "Romania", "EU", "7"} ,
	     {"250", "RU", "RUS", "Russian Federation", "EU", "15"} ,
	     {"292", "SM", "SMR", "San Marino", "EU", "7"} ,
	     {"220", "RS", "SRB", "Serbia (Republic of)", "EU", "7"} ,
	     {"231", "SK", "SVK", "Slovakia", "EU", "7"} ,
	     {"293", "SI", "SVN", "Slovenia", "EU", "7"} ,
	     {"214", "ES", "ESP", "Spain", "EU", "7"} ,
	     {"240", "SE", "SWE", "Sweden", "EU", "7"} ,
	     {"228", "CH", "CHE", "Switzerland", "EU", "11"} ,
	     {"255", "UA", "UKR", "Ukraine", "EU", "7"} ,
	     {"235", "GB", "GBR", "United Kingdom", "EU", "7"} ,
	     {"234", "GB", "GBR", "United Kingdom", "EU", "7"} ,
	     {"225", "VA", "VAT", "Vatican City State", "EU", "7"} ,
	     {"365", "AI", "AIA", "Anguilla", "NA", "16"} ,
	     {"344", "AG", "ATG", "Antigua and Barbuda", "NA", "16"} ,
	     {"363", "AW", "ABW", "Aruba (Netherlands)", "NA", "16"} ,
	     {"364", "BS", "BHS", "Bahamas", "NA", "16"} ,
	     {"342", "BB", "BRB", "Barbados", "NA", "16"} ,
	     {"702", "BZ", "BLZ", "Belize", "NA", "16"} ,
	     {"350", "BM", "BMU", "Bermuda (UK)", "NA", "16"},
	     {"348", "VG", "VGB", "British Virgin Islands (UK)", "NA", "16"} ,
	     {"302", "CA", "CAN", "Canada", "NA", "16"} ,
	     {"346", "KY", "CYM", "Cayman Islands (UK)", "NA", "16"} ,
	     {"712", "CR", "CRI", "Costa Rica", "NA", "16"} ,
	     {"368", "CU", "CUB", "Cuba", "NA", "16"} ,
	     {"366", "DM", "DMA", "Dominica", "NA", "16"} ,
	     {"370", "DO", "DOM", "Dominican Republic", "NA", "16"} ,
	     {"706", "SV", "SLV", "El Salvador", "NA", "16"} ,
	     {"290", "GL", "GRL", "Greenland (Denmark)", "NA", "16"} ,
	     {"352", "GD", "GRD", "Grenada", "NA", "16"} ,
	     {"340", "GP", "GLP", "Guadeloupe (France)", "NA", "16"} ,
	     {"704", "GT", "GTM", "Guatemala", "NA", "16"} ,
	     {"372", "HT", "HTI", "Haiti", "NA", "16"} ,
	     {"708", "HN", "HND", "Honduras", "NA", "13"} ,
	     {"338", "JM", "JAM", "Jamaica", "NA", "16"} ,
	     {"340", "MQ", "MTQ", "Martinique (France)", "NA", "16"} ,
	     {"334", "MX", "MEX", "Mexico", "NA", "13"} ,
	     {"354", "MS", "MSR", "Montserrat (UK)", "NA", "16"} ,
	     {"362", "AN", "ANT", "Netherlands Antilles (Netherlands)", "NA", "16"} ,
	     {"710", "NI", "NIC", "Nicaragua", "NA", "13"} ,
	     {"714", "PA", "PAN", "Panama", "NA", "13"} ,
	     {"330", "PR", "PRI", "Puerto Rico (US)", "NA", "16"} ,
	     {"356", "KN", "KNA", "Saint Kitts and Nevis", "NA", "16"} ,
	     {"358", "LC", "LCA", "Saint Lucia", "NA", "16"} ,
	     {"308", "PM", "SPM", "Saint Pierre and Miquelon (France)", "NA", "16"} ,
	     {"360", "VC", "VCT", "Saint Vincent and the Grenadines", "NA", "16"} ,
	     {"374", "TT", "TTO", "Trinidad and Tobago", "NA", "16"} ,
	     {"376", "TC", "TCA", "Turks and Caicos Islands (UK)", "NA", "16"} ,
	     {"310", "US", "USA", "United States of America", "NA", "16"} ,
	     {"311", "US", "USA", "United States of America", "NA", "16"},
	     {"312", "US", "USA", "United States of America", "NA", "16"} ,
	     {"313", "US", "USA", "United States of America", "NA", "16"} ,
	     {"314", "US", "USA", "United States of America", "NA", "16"} ,
	     {"315", "US", "USA", "United States of America", "NA", "16"} ,
	     {"316", "US", "USA", "United States of America", "NA", "16"} ,
	     {"332", "VI", "VIR", "United States Virgin Islands (US)", "NA", "16"} ,
	     {"544", "AS", "ASM", "American Samoa (US)", "OC", "6"} ,
	     {"505", "AU", "AUS", "Australia", "OC", "6"} ,
	     {"548", "CK", "COK", "Cook Islands (NZ)", "OC", "6"} ,
	     {"550", "FM", "FSM", "Federated States of Micronesia", "OC", "6"} ,
	     {"542", "FJ", "FJI", "Fiji", "OC", "6"} ,
	     {"547", "PF", "PYF", "French Polynesia (France)", "OC", "6"} ,
	     {"535", "GU", "GUM", "Guam (US)", "OC", "6"} ,
	     {"545", "KI", "KIR", "Kiribati", "OC", "6"} ,
	     {"551", "MH", "MHL", "Marshall Islands", "OC", "6"} ,
	     {"536", "NR", "NRU", "Nauru", "OC", "6"} ,
	     {"546", "NC", "NCL", "New Caledonia (France)", "OC", "6"} ,
	     {"530", "NZ", "NZL", "New Zealand", "OC", "6"} ,
	     {"534", "MP", "MNP", "Northern Mariana Islands (US)", "OC", "6"} ,
	     {"552", "PW", "PLW", "Palau", "OC", "6"} ,
	     {"537", "PG", "PNG", "Papua New Guinea", "OC", "6"} ,
	     {"549", "WS", "WSM", "Samoa", "OC", "6"} ,
	     {"540", "SB", "SLB", "Solomon Islands", "OC", "6"} ,
	     {"539", "TO", "TON", "Tonga", "OC", "6"} ,
	     {"541", "VU", "VUT", "Vanuatu", "OC", "6"} ,
	     {"543", "WF", "WLF", "Wallis and Futuna (France)", "OC", "6"} ,
	     {"722", "AR","ARG","Argentine Republic","SA","13"} ,
	     {"736","BO","BOL","Bolivia","SA","13"} ,
	     {"724","BR","BRA","Brazil","SA","13"} ,
	     {"730","CL","CHL","Chile","SA","13"} ,
	     {"732","CO","COL","Colombia","SA","13"} ,
	     {"740","EC","ECU","Ecuador","SA","13"} ,
	     {"750","FK","FLK","Falkland Islands (Malvinas)","SA","13"} ,
	     {"742","GF","GUF","French Guiana (France)","SA","13"} ,
	     {"738","GY","GUY","Guyana","SA","13"} ,
	     {"744","PY","PRY","Paraguay","SA","13"} ,
	     {"716","PE","PER","Peru","SA","13"} ,
	     {"746","SR","SUR","Suriname","SA","13"} ,
	     {"748","UY","URY","Uruguay","SA","13"} ,
	     {"734","VE","VEN","Venezuela","SA","13"} 
		};

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private FMRegion() {
    }
    
    /**
     * Checks if the region is already set.
     * 
     * @param ctx Interface to global information about an application environment.
     * @return True if region is set, false otherwise.
     */
    public static boolean isRegionSet(Context ctx) {
        // Every method here uses the same "PelvaZoPrefsFile" file. Renaming it in only one place
        // would split the stored state.
        SharedPreferences sp = ctx.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
        // saveCurrentRegion writes both keys in one commit, so normally both exist or neither
        // does; a file holding only one of them still counts as not set.
        return sp.contains(FMRegion.PREF_MODE) && sp.contains(FMRegion.PREF_REGION);
    }

    /**
     * Returns the string resource id of the region name for the index
     * supplied. If the index is out of range the first region is used. This
     * is <code>FMRegion.REGIONS[0][1]</code>.
     */
    public static int getRegionResId(int index) {
        // Any out-of-range index lands in the catch and resolves to entry 0, including the -1 that
        // getRegionIndexByLocation returns for an unmatched country. For example, index 17 (one
        // past the 17 entries) logs an error and returns REGIONS[0][1], fm_radio_region_africa.
        try {
            return REGIONS[index][1];
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("Pelvazo", "Received incorrect region index", e);
            index = 0;
            return REGIONS[index][1];
        }
    }

    /**
     * Uses the same fallback as getRegionResId but returns column 0, the band number that
     * FMSettings uses as the key into its frequency tables. Example: index 3 gives band 3, which
     * FMSettings turns into 76000–90000 kHz in 100 kHz steps; index -1 logs an error and gives
     * band 1 from entry 0.
     */
    public static int getRegionBand(int index) {
        try {
            return REGIONS[index][0];
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("Pelvazo", "Received incorrect region index for band", e);
            index = 0;
            return REGIONS[index][0];
        }
    }

    /**
     * Resolves the name through getRegionResId, so an invalid index yields entry 0's name instead
     * of throwing.
     */
    public static String getRegion(Context context, int index) {
        return context.getString(getRegionResId(index));
    }

    /**
     * Valid indices run from 0 to getRegionsCount() - 1, which is 0 through 16 for the 17 entries.
     */
    public static int getRegionsCount() {
        return REGIONS.length;
    }

    /**
     * Saves the current region.
     * 
     * @param context Application context
     * @param index Region index
     * @param user Region mode, MODE_AUTO_SELECTED or MODE_USER_SELECTED
     */
    public static void saveCurrentRegion(Context context, int index, int user) {
        // Both values go through one editor and one commit, so isRegionSet turns true only once
        // they are stored together; commit() writes synchronously on the calling thread.
        SharedPreferences preferences = context.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The index is stored as given, with no range check; the name and band readers fall back
        // to entry 0 if it is out of range.
        editor.putInt(PREF_REGION, index);
        editor.putInt(PREF_MODE, user);
        editor.commit();
    }

    /**
     *
     * Gets the user's last selected region.
     * 
     * @param context Application context
     * @return the last viewed region
     */
    public static String getSavedRegion(Context context) {
        // REGION defaults to 0 when absent, so a device with nothing saved reports entry 0's name.
        // A stored out-of-range value also ends at entry 0 through getRegionResId.
        return getRegion(
        		context,
            context
            	.getSharedPreferences(
            		"PelvaZoPrefsFile", 
					Context.MODE_PRIVATE)
            	.getInt(PREF_REGION, 0));
    }

    /**
     * Supplies the band to FMSettings.getDefaultInstance. Example: stored index 8 gives REGIONS[8]
     * band 2, which FMSettings turns into 87500–108000 kHz in 50 kHz steps; with nothing stored,
     * index 0 gives band 1.
     */
    public static int getSavedRegionBand(Context context) {
        return getRegionBand(context.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).getInt(
            PREF_REGION, 0));
    }

    /**
     * Returns the raw stored value, unlike the name and band readers, which map out-of-range
     * values to entry 0; it is 0 when nothing is stored.
     */
    public static int getSavedRegionIndex(Context context) {
        return context.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).getInt(
        	PREF_REGION,
            0);
    }

    /**
     * Defaults to 0, the value of MODE_AUTO_SELECTED, so an unset file reads as automatic
     * selection.
     */
    public static int getSavedRegionMode(Context context) {
        return context.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).getInt(
        		PREF_MODE,
            0);
    }

    /**
     * Gets the region index for the current location, using the network
     * country (GSM) or the default locale country (CDMA).
     * 
     * @param context Application context
     * @return the region index, 0 for an unknown phone type or -1 if the country is not found
     */
    public static int getRegionIndexByLocation(Context context) {
        // Stays 0 for phone types other than GSM and CDMA. That is a valid region index, unlike
        // the -1 a failed country lookup yields, so callers can't tell an unknown phone type from
        // a real index-0 match.
        int regionIndex = 0;
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone type decides the country source: GSM uses the network the phone is registered
        // on, CDMA uses the device's default locale.
        switch (telMgr.getPhoneType()) {
            case (TelephonyManager.PHONE_TYPE_GSM):
                // Country code of the current registered network.
                String iso = telMgr.getNetworkCountryIso();
                // COUNTRIES holds upper-case codes, so the code is upper-cased to match; Locale.US
                // keeps the case conversion independent of the device language. Example: "de"
                // becomes "DE", which matches the Germany row and gives index 8.
                regionIndex = findRegionIndexByIsoCountryCode(iso.toUpperCase(Locale.US));
                break;
            case (TelephonyManager.PHONE_TYPE_CDMA):
                // CDMA takes the country from the default locale, which reflects device settings
                // rather than the network.
                iso = Locale.getDefault().getCountry();
                regionIndex = findRegionIndexByIsoCountryCode(iso.toUpperCase());
                break;
            default:
                // No lookup happens, and the method returns the initial 0.
                Log.d("PelvaZo", "FMRegion:getRegionIndexByLocation: Unknown phone type");
                break;
        }
        return regionIndex;
    }

    /**
     * Provided the ISO country code it returns the region index.
     * 
     * @param iso ISO 3166-1 alpha-2 country code
     * @return Returns the index or -1 if not found in COUNTRIES
     */
    private static int findRegionIndexByIsoCountryCode(String iso) {
        // Linear scan in table order, where the first row whose column 1 equals iso wins. Rows
        // sharing a code, such as the seven "US" rows or the two "IN" rows, carry the same index,
        // so their order doesn't change the result.
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][1].equals(iso)) {
                // Column 5 holds the region index as decimal text, parsed to an int. Example: "JP"
                // gives "3", which is 3, the Japan entry with band 3; "US" gives 16, band 0, which
                // FMSettings turns into 87500–107900 kHz in 200 kHz steps.
                return Integer.valueOf(COUNTRIES[i][5]);
            }
        }
        // -1 is not a REGIONS index; getRegionResId and getRegionBand map it to entry 0.
        return -1;
    }

    /**
     * Registers the specified preference listener.
     * 
     * @param context Application context
     * @param listener Preference listener
     */
    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener is called for changes to any key in this file, including the REGION and
        // MODE values written by saveCurrentRegion.
        SharedPreferences preferences = context.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Unregisters the specified preference listener.
     * 
     * @param context Application context
     * @param listener Preferences listener
     */
    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Detaches only the same listener instance that was passed to registerListener on this
        // file.
        SharedPreferences preferences = context.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
