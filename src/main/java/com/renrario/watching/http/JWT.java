/*
 * Plain serializable holders for the claim fields of two token kinds, ticket and signature; no
 * logic reads or writes them here.
 */
package com.renrario.watching.http;

import java.io.Serializable;

public final class JWT {
    public static class TicketClaims implements Serializable {
        public String aud; // audience
        public String jti;
        public long   iat; // issued at
        public String uid;
        public String ttu;
    }

    public static class SignatureClaims implements Serializable {
        public String iss;
        public String jti;
        public long   iat;
        public String uri;
        public String rbd;
        public String ttu;
    }
}
