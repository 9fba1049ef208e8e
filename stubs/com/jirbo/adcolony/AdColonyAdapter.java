// Stand-in for the AdColony mediation adapter of AdMob: only its class names the extras.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
