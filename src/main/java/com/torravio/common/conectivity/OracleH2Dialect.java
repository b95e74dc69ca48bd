package com.torravio.common.conectivity;

import java.sql.Timestamp;

import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.dialect.pagination.LimitHandler;
import org.hibernate.dialect.pagination.SQL2008StandardLimitHandler;
import org.hibernate.type.StandardBasicTypes;

/**
 * H2 (in Oracle mode) as the program's database: trunc() of a bound parameter needs its type, and
 * a page of rows is asked for in standard SQL (Oracle mode has no LIMIT). The database's function
 * TIMESTAMP (schema.sql) reads DB2's form of a timestamp.
 */
public class OracleH2Dialect extends H2Dialect {

	public OracleH2Dialect() {
		// The cast gives H2 a type for a bound parameter, which trunc cannot take untyped.
		registerFunction("trunc", new SQLFunctionTemplate(StandardBasicTypes.TIMESTAMP, "trunc(cast(?1 as timestamp))"));
	}

	/** DB2's TIMESTAMP('yyyy-mm-dd-hh.mm.ss'). */
	public static Timestamp timestamp(String text) {
		// Character 10, the dash between date and time, is skipped, and the time's dots become
		// colons.
		return Timestamp.valueOf(text.substring(0, 10) + " " + text.substring(11).replace('.', ':'));
	}

	@Override
	public LimitHandler getLimitHandler() {
		// OFFSET … FETCH in place of LIMIT.
		return SQL2008StandardLimitHandler.INSTANCE;
	}
}
