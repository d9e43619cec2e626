// A small stand-in for the ActiveAndroid library (not served by any registry): starts a SELECT * query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public Select() {
	}

	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
