// Stand-in for the ad SDK's ad listener: the five callbacks, empty. The stand-in never calls them.
package com.google.android.gms.ads;

public class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
