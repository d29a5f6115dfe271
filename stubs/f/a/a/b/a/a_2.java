// Stand-in for Apache Commons Lang 3's org.apache.commons.lang3.math.NumberUtils under its shrunk
// name: b(s) tells whether s is all digits.
package f.a.a.b.a;

import org.apache.commons.lang3.math.NumberUtils;

public class a_2 {

    public static boolean b(String str) {
        return NumberUtils.isDigits(str);
    }
}
