// A small stand-in for the ActiveAndroid library (not served by any registry): which database to open, and through which Context.
package com.activeandroid;

import android.content.Context;

public final class Configuration {
	private final Context context;
	private final String databaseName;

	private Configuration(Context context, String databaseName) {
		this.context = context;
		this.databaseName = databaseName;
	}

	Context getContext() {
		return context;
	}

	String getDatabaseName() {
		return databaseName;
	}

	public static class Builder {
		private final Context context;
		private String databaseName;

		public Builder(Context context) {
			Context app = context.getApplicationContext();
			this.context = app != null ? app : context;
		}

		public Builder setDatabaseName(String databaseName) {
			this.databaseName = databaseName;
			return this;
		}

		public Configuration create() {
			return new Configuration(context, databaseName);
		}
	}
}
