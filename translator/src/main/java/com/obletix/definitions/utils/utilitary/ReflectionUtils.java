/*
 * Reflection helpers that collect the fields of a class and its superclasses, read and write
 * fields by name, and fetch and invoke declared methods. getAllDeclaredFields is the base of the
 * by-name lookups. Reflection failures mostly come back as RuntimeException, except in the field
 * getters and setters that return an Optional or a boolean.
 */
package com.obletix.definitions.utils.utilitary;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class ReflectionUtils {

	/**
	 * Lists subclass fields first, then each superclass up to but not including Object, with
	 * static and private fields included. A name shadowed in a subclass appears more than once.
	 */
	public static List<Field> getAllDeclaredFields(Class<?> clazz) {
		List<Field> declaredFields = new ArrayList<>();

		Class<?> targetClass = clazz;

		// do-while reads the given class once even when it is Object or an interface, whose
		// superclass is null.
		do {
			Field[] fields = targetClass.getDeclaredFields();
			Collections.addAll(declaredFields, fields);

			targetClass = targetClass.getSuperclass();
		} while (targetClass != null && targetClass != Object.class);

		return declaredFields;
	}

	@SuppressWarnings("unchecked")
	public static <T, F> F getFieldByNameSafely(T targetObject, String fieldName) {
		try {
			// A missing field throws here, and the catch below wraps that exception again in
			// another RuntimeException.
			Field field = getAllDeclaredFields(targetObject.getClass())
					.stream()
					.filter(aField -> aField.getName().equals(fieldName))
					.findAny()
					.orElseThrow(() -> new RuntimeException("Can't find field " + fieldName + " in " + targetObject.getClass().getCanonicalName()));

			// A null field value gives null. The unchecked cast to F means a wrong F fails with
			// ClassCastException at the caller.
			return (F) getFieldSafely(targetObject, field)
					.orElse(null);

		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> Method getPrivateMethod(T targetObject, String methodName, Class<?>... argTypes) {
		try {
			// Finds only methods declared on the runtime class itself, not inherited ones.
			Method method = targetObject.getClass().getDeclaredMethod(methodName, argTypes);
			method.setAccessible(true);
			return method;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public static <T, R> R invokeMethodSafely(T targetObject, Method method, Class<R> outputClass, Object... args) {
		try {
			// An exception thrown by the invoked method arrives as InvocationTargetException,
			// wrapped here in RuntimeException.
			return (R) method.invoke(targetObject, args);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public static Optional<Object> getFieldSafely(Object object, Field field) {
		try {
			field.setAccessible(true);
			// Empty both for a null value and for a failed read, so callers cannot tell the two
			// apart.
			return Optional.ofNullable(field.get(object));
		} catch (IllegalAccessException | IllegalArgumentException ignored) {
		}

		return Optional.empty();
	}

	public static boolean setFieldSafely(Object object, String fieldName, Object value) {
		return getAllDeclaredFields(object.getClass()).stream()
				.filter(field -> field.getName().equals(fieldName))
				.findFirst()
				.map(field -> {
					try {
						field.set(object, value);
						return true;
					} catch (IllegalAccessException | IllegalArgumentException e) {
						return false;
					}
				}).orElse(false);
	}

}
