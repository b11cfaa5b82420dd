// Stand-in for the Socket Mobile Capture SDK's PropertyCallback (scrambled name va.a_2):
// a = onComplete(error, property).
package va;

import ra.b_2;
import ra.e_2;

public interface a_2 {
    void a(b_2 error, e_2 property);
}
