// Stand-in: the real class wraps every resource stream and decodes it. This one decodes nothing:
// it passes the wrapped stream's bytes through unchanged.
package tbt.vhh;

import java.io.FilterInputStream;
import java.io.InputStream;

public class p extends FilterInputStream {

    public p(final InputStream in) {
        super(in);
    }
}
