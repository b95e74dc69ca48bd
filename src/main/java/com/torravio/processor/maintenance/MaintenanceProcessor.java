/*
 * Drives a maintenance request through three stages in a fixed order: its commands, then one
 * financial posting, then the save of its tables, each stage seeing the Detail left by the one
 * before. Commands come in two kinds, one that takes and returns the Detail and one whose
 * annotated fields are filled by reflection just before it runs. The save maps each table to a
 * Hibernate entity through a table-name index of persisters, built once and shared by every
 * instance, and copies record fields into bean properties matched by name without regard to case.
 */
package com.torravio.processor.maintenance;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.Type;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.processor.RequestProcessor;
import com.torravio.processor.bijection.In;

/**
 * Runs the maintenance commands of a transaction in order (executeReverse for a reverse
 * request), posts the request's financial tables (Detail.toFinancialRequest), then saves the
 * request's tables that are not read-only into their entities: the table name gives the entity, a
 * field name its property (key fields go into the key).
 */
public class MaintenanceProcessor {

	/**
	 * Upper-cased table name to the persister of its entity; filled on the first call to
	 * persisters() and never rebuilt.
	 */
	private static Map<String, EntityPersister> persisters;

	public Detail process(Detail pDetail) throws Exception {
		Detail detail = pDetail;
		boolean reverse = detail.isReverse();
		for (Object command : RequestProcessor.commands(detail)) {
			if (command instanceof MaintenanceCommand) {
				MaintenanceCommand maintenance = (MaintenanceCommand) command;
				Detail result = reverse ? maintenance.executeReverse(detail) : maintenance.executeNormal(detail);
				// A command may hand back a new Detail; null keeps the current one, so later
				// commands, the posting and the save all work on the latest Detail.
				detail = result == null ? detail : result;
			} else if (command instanceof MaintenanceCommandNG) {
				MaintenanceCommandNG maintenance = (MaintenanceCommandNG) command;
				// Filled right before each run, so the fields reflect what earlier commands left
				// in the Detail.
				inject(maintenance, detail);
				if (reverse) {
					maintenance.executeReverse();
				} else {
					maintenance.executeNormal();
				}
			}
		}
		// However many financial tables the request has, it is posted once, with all of them,
		// through toFinancialRequest.
		for (Table table : detail.getTables()) {
			if (table.isFinancial()) {
				new FinancialTransaction(detail.toFinancialRequest());
				break;
			}
		}
		// The save comes last, so values that commands wrote into the tables are what is stored.
		saveTables(detail);
		return detail;
	}

	private static void inject(Object command, Detail detail) throws Exception {
		// Walks up to Object so that @In fields declared on superclasses are filled too;
		// setAccessible opens private ones.
		for (Class<?> type = command.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (java.lang.reflect.Field field : type.getDeclaredFields()) {
				In in = field.getAnnotation(In.class);
				if (in != null) {
					field.setAccessible(true);
					if (in.name().isEmpty()) {
						field.set(command, detail);
					} else {
						Field value = in.alias().isEmpty() ? detail.findFieldByName(in.name()) : tableField(detail, in);
						// A name that finds no field sets null, which a field of primitive type
						// rejects with IllegalArgumentException.
						field.set(command, value == null ? null : BeanManager.convertObject(value.getValue(), field.getType()));
					}
				}
			}
		}
	}

	/** The field of the @In's name in its record of the request's table of its alias, or null. */
	private static Field tableField(Detail detail, In in) {
		Table table = detail.findTableByAlias(in.alias());
		Record record = table == null ? null : table.findRecordByNumber(in.record());
		return record == null ? null : record.findFieldByName(in.name());
	}

	/**
	 * Synchronized so that concurrent first calls build the index only once.
	 */
	private static synchronized Map<String, EntityPersister> persisters() {
		if (persisters == null) {
			persisters = new HashMap<String, EntityPersister>();
			for (EntityPersister persister : ((SessionFactoryImplementor) HbSession.getInstance().getFactory()).getMetamodel().entityPersisters().values()) {
				String table = ((AbstractEntityPersister) persister).getTableName().toUpperCase();
				// An entity name without a dot replaces any earlier entry for its table; a dotted
				// name is only taken when the table has none yet, so of "a.Tfoo" and "Tfoo" on
				// TFOO, "Tfoo" wins in either order.
				if (!persisters.containsKey(table) || persister.getEntityName().indexOf('.') < 0) {
					persisters.put(table, persister);
				}
			}
		}
		return persisters;
	}

	private static void saveTables(Detail detail) throws Exception {
		for (Table table : detail.getTables()) {
			EntityPersister persister = persisters().get(table.getName().toUpperCase());
			// Read-only tables, and tables that no entity maps, are skipped without error.
			if (table.isReadonly() || persister == null) {
				continue;
			}
			for (Record record : table.getRecords()) {
				save(persister, record);
			}
		}
	}

	private static void save(EntityPersister persister, Record record) throws Exception {
		Class<?> type = persister.getMappedClass();
		Type idType = persister.getIdentifierType();
		Object id;
		if (idType.isComponentType()) {
			// The key class needs a no-argument constructor; every field of the record is offered
			// to it, and set ignores names the key has no setter for.
			id = idType.getReturnedClass().getDeclaredConstructor().newInstance();
			for (Field field : record.getFields()) {
				set(id, field.getName(), field.getValue());
			}
			// A row that names no validity is the current one.
			set(id, "fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, true);
		} else {
			Field field = record.findFieldByName(persister.getIdentifierPropertyName());
			// A record without the identifier field gives a null id, so a new entity is always
			// created for it.
			id = field == null ? null : BeanManager.convertObject(field.getValue(), idType.getReturnedClass());
		}
		Object entity = id == null ? null : Helper.getBean(type, id);
		if (entity == null) {
			entity = type.getDeclaredConstructor().newInstance();
			set(entity, persister.getIdentifierPropertyName(), id);
		}
		for (Field field : record.getFields()) {
			// The identifier is skipped so that the key of a loaded entity is not overwritten; the
			// match ignores case, like the one in set.
			if (!field.getName().equalsIgnoreCase(persister.getIdentifierPropertyName())) {
				set(entity, field.getName(), field.getValue());
			}
		}
		Helper.saveOrUpdate(entity);
	}

	private static void set(Object bean, String property, Object value) throws Exception {
		set(bean, property, value, false);
	}

	/** Sets the bean's property of that name (case ignored), if it has one; onlyIfNull keeps a set value. */
	private static void set(Object bean, String property, Object value, boolean onlyIfNull) throws Exception {
		// getMethods also lists inherited public setters; the first one-argument method whose name
		// matches wins, and with no match nothing is set.
		for (Method setter : bean.getClass().getMethods()) {
			if (setter.getName().equalsIgnoreCase("set" + property) && setter.getParameterCount() == 1) {
				if (onlyIfNull) {
					// The getter name keeps the setter's own case; with no such getter, getMethod
					// throws NoSuchMethodException.
					Method getter = bean.getClass().getMethod("get" + setter.getName().substring(3));
					if (getter.invoke(bean) != null) {
						return;
					}
				}
				setter.invoke(bean, BeanManager.convertObject(value, setter.getParameterTypes()[0]));
				return;
			}
		}
	}
}
