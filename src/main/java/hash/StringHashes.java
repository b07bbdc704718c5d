package hash;

/** 64-bit FNV-1a hashes of strings, for comparing names without comparing the strings. */
public final class StringHashes {

    private StringHashes() {
    }

    public static long hash(String s) {
        // FNV-1a 64-bit offset basis and prime; changing either changes every hash.
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < s.length(); i++) {
            // XORs whole UTF-16 chars, so non-ASCII text hashes unlike byte-wise FNV-1a.
            h ^= s.charAt(i);
            h *= 0x100000001b3L;
        }
        return h;
    }
}
