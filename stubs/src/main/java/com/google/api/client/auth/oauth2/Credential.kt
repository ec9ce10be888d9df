// Stand-in for google-oauth-client (com.google.api.client.auth.oauth2), the maker's package: the called members only.
package com.google.api.client.auth.oauth2

/** An OAuth 2.0 credential. The sign-in provider that fills one in is not rebuilt, so it carries nothing here. */
open class Credential
