/*
 * Shared static constants: most are strings whose value repeats the field name, plus a font file
 * path, a project label, an integer zero and a UPI payee id with its display name.
 */
package app.active.recharge.Classes;

public class Constants
        {



            public static final String parentId="parentId";
            public static final String oid="oid";
            public static final String acc_array="acc_array";
            public static final String bank_array="bank_array";
            public static final String holiday_array="holiday_array";

            public static final String tokenNumber="tokenNumber";
            public static final String authoKey="authoKey";
            /**
             * A relative path to a TrueType font file, not a plain name like most of the other
             * strings.
             */
            public static final String fontstyle="fonts/open-sans.regular.ttf";
            public static final String projectKey = "Multi";
            public static final String user = "userType";
            public static final String companyName = "companyName";

            public static final String outletId = "outletId";


            public static final String currentBalance = "currentBalance";
            public static final String commissionType = "commissionType";
            public static final String utilityBalance = "utilityBalance";


            /**
             * Login holds the string "false", not a boolean and not its own name, so any check
             * against it must compare strings.
             */
            public static final String Login= "false";
            public static final String isRemember= "isRemember";

            public static final String userId= "userId";
            public static final String remId= "remId";
            public static final int kZero = 0;

            /**
             * These two values differ from their field names: rem_phone_number is "phone" and
             * rem_password is "pass".
             */
            public static final String rem_phone_number = "phone";
            public static final String rem_password = "pass";


            public static final String upiid="payee@upi";
            public static final String upiname="Example Payee";
}
