/*
 * Stand-in for the app's ad SDK wrapper. Ad services are not rebuilt: BaseActivity only declares
 * a field of this type, so the class is empty.
 */
package ice.galaxyapps.collectionwifi.ads;

public final class AdManager {
}
