/*
 * Fills a four-string message table once when the class loads, then uses one method to move a
 * target's int state i from one value to another. The static block takes each encoded string in
 * turn, XORs each character against a key picked by its position modulo 5, interns the result and
 * stores it in the next slot of z. a(target) hands h instances to their own o() method. For any
 * other target it maps state 12, 13 or 14 to 8, 9 or 10, and otherwise throws with the target's
 * details in the message.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

final class b extends u_2 {
    private static final String[] z;

    // XOR-decodes the message strings
    static {
        String[] strings = new String[4];
        String encoded = "";
        // stage tracks which slot is being filled: the default branch fills index 0, cases 0, 1
        // and 2 then fill indexes 1, 2 and 3, and case 2 publishes the array as z.
        int stage = -1;
        String[] result = strings;
        int index = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decoded;
            if (length <= 1) {
                pos = 0;
                decoded = 0;
            } else {
                pos = 0;
                decoded = 1;
            }
            while (true) {
                if (decoded == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key repeats with period 5, so characters 0 and 5 share a key, as do
                        // characters 1 and 6.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 84;
                                break;
                            case 1:
                                key = 111;
                                break;
                            case 2:
                                key = 27;
                                break;
                            case 3:
                                key = 11;
                                break;
                            default:
                                key = 63;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        // For a non-empty buffer, one character is XORed per pass. Control then
                        // returns to the length check, which repeats until pos reaches length.
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    decoded = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            strings[index] = value;
                            encoded = "";
                            index = 2;
                            strings = result;
                            stage = 1;
                            continue outer;
                        case 1:
                            strings[index] = value;
                            index = 3;
                            strings = result;
                            encoded = "";
                            stage = 2;
                            continue outer;
                        case 2:
                            strings[index] = value;
                            z = result;
                            break outer;
                        default:
                            strings[index] = value;
                            encoded = "";
                            index = 1;
                            strings = result;
                            stage = 0;
                            continue outer;
                    }
                }
                decoded = 0;
            }
        }
    }

    @Override
    public final void a(a target) {
        if (target instanceof h) {
            ((h) target).o();
            return;
        }
        int i = target.i;
        // A value from access$5000 is used only for the comparison; only the matched cases write
        // back to target.i.
        if (i == 0) {
            i = a.access$5000(target);
        }
        if (i == 13) {
            target.i = 9;
            return;
        }
        if (i == 12) {
            target.i = 8;
        } else if (i == 14) {
            target.i = 10;
        } else {
            throw new IllegalStateException(z[1] + target.f() + z[0] + a.access$5700(target) + z[2] + target.u() + z[3] + target.q());
        }
    }
}
