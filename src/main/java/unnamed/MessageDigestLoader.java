/*
 * When run, fills Md5Holder.digest with an MD5 MessageDigest, then counts down Md5Holder.latch.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class MessageDigestLoader implements Runnable {

    @Override
    public final void run() {
        try {
            Md5Holder.digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 unavailable; the digest is left unset.
        } finally {
            // Sits in finally, so the latch is counted down even when the lookup throws.
            Md5Holder.latch.countDown();
        }
    }
}
