package com.dravitro.objects;

/**
 * Token reply of AuthenticationService2, filled by Gson. Nothing reads its contents.
 */
public class AuthResponse {
}
