/*
 * Decodes a dash-grouped hex activation code and accepts it only if it matches the given user, has
 * not expired and passes a checksum. On success it returns ActivationInfo holding a display expiry
 * date and a connection limit. Code 1 signals an expired time; code 0 signals a decoding error in
 * the interleaved section, a different user or a failed checksum. printProperties prints the limit
 * that validate stores.
 */
package electric.platform;

import electric.util.license.ActivationInfo;
import electric.util.license.ICodec;
import electric.util.license.LicensingException;

import java.text.DateFormat;
import java.util.Date;

/**
 * this class validates the license information
 */

public final class Codec implements ICodec {

    private static final DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.SHORT );

    public ActivationInfo validate(String passwd,  String userid, int shift) throws LicensingException {
    
        // strip the dashes from the activation code
        StringBuffer buffer = new StringBuffer();
        char[] chars = passwd.toCharArray();
        for (int i=0;i<chars.length; i++) {
            if (chars[i] != '-') buffer.append(chars[i]);
        }

        chars = buffer.toString().toCharArray();

        StringBuffer expBuffer = new StringBuffer();
        StringBuffer idBuffer = new StringBuffer();

        int mid, mid1, end, len;
        try {
            // The first two hex characters give the pair count. For example, "03" makes len 6, so
            // indices 3 to 8 alternate between expiry and id, index 9 holds the tail length, and
            // the tail follows it.
            mid = Integer.parseInt(new String(chars, 0, 2), 16);
            end= 4;
            // A '8' flag at index 2 appends the tail to the user id; any other flag appends it to
            // the expiry.
            boolean ids =  (chars[2] == '8');
            len = 2*mid;
            // expiry and user id characters are interleaved
            for (int i=0; i<len; i+=2) {
                char c = chars[3+i];
                if (c == '-') {
                    c = chars[3+(++i)]; len++;
                }

                char id = chars[4+i];
                if (id == '-') {
                    id = chars[4+(++i)];
                }

                expBuffer.append(c);
                idBuffer.append(id);
            }

            mid1 = Integer.parseInt(new String(chars, 3+len, 1), 16);

            String str = new String(chars, 4+len, mid1);
            if (ids) idBuffer.append(str);
            else expBuffer.append(str);
        } catch (Exception e) {
            throw new LicensingException(0);
        }

        if (!idBuffer.toString().equalsIgnoreCase(userid)) {
            throw  new LicensingException(0);
        }

        long time = Long.parseLong(expBuffer.toString(), 16);

        // One fixed time value skips the expiry check, and later produces a null date string so
        // that no expiry date is shown.
        if (time < System.currentTimeMillis() && time != 1007186400000l) {
            throw new LicensingException(1);
        }

        // checksum over all preceding characters
        int temp =0;
        // The checksum sums every character before the trailing hex number, each shifted right by
        // shift. The trailing number must then be a multiple of that sum.
        for (int k=end+len+mid1-1; k>= 0; ) {
            char c = chars[k--];
            temp+= (c >> shift);

        }

        int last =Integer.parseInt(new String(chars, end+len+mid1,
                buffer.length()-4-len-mid1
                ), 16);
        if ( last%temp != 0) {
            throw new LicensingException(0);
        }

        String datestr = (time==1007186400000l ? null :dateFormat.format ( new Date(time) ));
        ActivationInfo info = new ActivationInfo(datestr, passwd, userid);

        // the last value encodes the connection limit
        int connectionLimit = (last == temp ? -1 : last/temp);
        info.setProperty("connectionLimit", new Integer(connectionLimit) );

        return info;
    }

    public void printProperties(ActivationInfo info) {
        Integer connectionLimit = (Integer)info.getProperty("connectionLimit");
        System.out.println("\tconnection limit : "+ (connectionLimit.intValue() == -1 ? "unlimited" : connectionLimit +" connections"));

    }
}
