// Stand-in written for this app: profile and account of a connected stand-in GoogleApiClient.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api();

	private Plus() {}

	public static final class PeopleApi {
		private PeopleApi() {}

		/**
		 * The connected account's user data "name" and "pic" when set, else its name and an empty
		 * URL; null when not connected.
		 */
		public static Person getCurrentPerson(GoogleApiClient client) {
			Account account = client.getAccount();
			if (account == null) {
				return null;
			}
			AccountManager accountManager = AccountManager.get(client.getContext());
			String name = accountManager.getUserData(account, "name");
			String pic = accountManager.getUserData(account, "pic");
			return new Person(name != null ? name : account.name, pic != null ? pic : "");
		}
	}

	public static final class AccountApi {
		private AccountApi() {}

		/**
		 * The connected account's name (its email), or null when not connected.
		 */
		public static String getAccountName(GoogleApiClient client) {
			Account account = client.getAccount();
			return account != null ? account.name : null;
		}

		/**
		 * The stand-in keeps no default account: each connect takes the device's first one.
		 */
		public static void clearDefaultAccount(GoogleApiClient client) {}

		public static void revokeAccessAndDisconnect(GoogleApiClient client) {
			client.disconnect();
		}
	}
}
