package jp.obririx.unity.nativeUtils.notification;

/**
 * Receives the registration token result.
 */
public interface RegistrationListener {
	
	/**
	 * @param token this value may be ""
	 */
	void finish(String token);

}
