package com.melsato.diagnostic;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Instance inspector.
 */
public class Inspector {

    /**
     * Perform Inspection printing details of the reflected state of the object
     * to a {@link StringInspectorFormatter}
     * @see StringInspectorFormatter
     * @see Inspector
     * @param toInspect
     */
    public static String toString(Object toInspect) {

        // Each call builds its own formatter, so the report holds only this object's output.
        StringInspectorFormatter inspectorFormatter = new StringInspectorFormatter();
        Inspector inspector = new Inspector(inspectorFormatter);
        inspector.inspect(toInspect);

        return inspectorFormatter.toString();
    }

    /**
     * The formatter for the output
     */
    private final InspectorFormatter formatter;

    /**
     * Restrict to classes in these packages
     */
    private final String[] packageRestrictions;

    /**
     * Objects whose fields are currently being expanded, compared by identity
     */
    private final Set<Object> inspecting = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    /**
     * Construct a new instance of the Inspector
     * @param formatter the formatter to use.
     */
    public Inspector(InspectorFormatter formatter) {
        // The default restriction expands the fields of classes whose name starts with
        // "com.melsato". Objects of any other class are printed with their toString.
        this(formatter, new String[] { "com.melsato" });
    }

    /**
     * @see #Inspector(InspectorFormatter)
     * @param packageRestrictions Gather details of classes matching these packages only
     */
    public Inspector(InspectorFormatter formatter, String[] packageRestrictions) {
        this.formatter = formatter;
        // The inspector keeps its own copy, so later edits to the caller's array have no effect. A
        // null array throws here.
        this.packageRestrictions = Arrays.copyOf(packageRestrictions, packageRestrictions.length);
    }

    /**
     * Perform the inspection
     * @param toInspect
     */
    public void inspect(Object toInspect) {
        formatter.appendStart(toInspect);
        // -1 marks a value that is not a list element. The formatter then prints " = value"
        // followed by the field's pending type.
        inspectObject(toInspect, -1);
    }

    /**
     * Format the details of the given object to the associated {@link InspectorFormatter formatter}
     * @param toInspect
     * @param listIndex Is this object in a list
     */
    private void inspectObject(Object toInspect, int listIndex) {

        // stop if object is null
        if (inspectNull(toInspect)) {
            // This test must come first, because every later check calls getClass or instanceof on
            // the object.
            return;
        }

        // dump the name of the enum if necessary
        if (inspectEnum(toInspect, listIndex)) {
            return;
        }

        // gather details of array
        if (inspectArray(toInspect)) {
            // Arrays must be handled before the package test. An array class name starts with "[",
            // so it never matches a restriction.
            return;
        }

        // gather all entry details of map
        if (inspectMap(toInspect)) {
            return;
        }

        // gather all data elements of a collection
        if (inspectCollection(toInspect, listIndex)) {
            // Maps and collections from java.util fall outside the restrictions, so they have to
            // be caught before the toString fallback.
            return;
        }

        // stop inspection next level in if class not covered by the package restrictions
        // typical examples include java core classes, third party libraries
        if (isOutsidePackageRestrictions(toInspect)) {
            // in which case just record the toString of the object
            if (toInspect instanceof String){
                formatter.appendValue('"' + toInspect.toString() + '"', listIndex);
            }
            else {
                formatter.appendValue(toInspect.toString(), listIndex);
            }
            return;
        }

        // an object already being expanded further up is printed by class and identity only
        if (!inspecting.add(toInspect)) {
            formatter.appendValue(toInspect.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(toInspect)), listIndex);
            return;
        }

        // recurse through the fields of each class using reflection
        Class clazz = toInspect.getClass();
        // Only fields declared on the runtime class are visited. Fields inherited from
        // superclasses are not printed.
        Field fields[] = clazz.getDeclaredFields();
        // This lets the field.get below read private fields as well.
        AccessibleObject.setAccessible(fields, true);
        formatter.appendBeginClass(clazz.getName());
        for (Field field : fields) {
            int modifier = field.getModifiers();
            // Names containing "this$" are the synthetic links from an inner class to its
            // enclosing instance. Following them would walk back into the outer object.
            if (!Modifier.isStatic(modifier) && !field.getName().contains("this$")) {
                formatter.appendField(field);
                Object object = null;
                try {
                    // If reading fails, object stays null, so "(null)" is printed after the
                    // exception message.
                    object = field.get(toInspect);
                } catch (Throwable e) {
                    // record exception but continue traversing the
                    // tree regardless.
                    formatter.append(e);
                }
                inspectObject(object, listIndex);
                formatter.appendFieldSeparator();
            }
        }
        formatter.appendEndClass();
        inspecting.remove(toInspect);
    }

    private boolean inspectEnum(Object toInspect, int listIndex) {
        if (toInspect instanceof Enum) {
            formatter.appendValue(toInspect.toString(), listIndex);
            return true;
        }
        return false;
    }

    private boolean inspectArray(Object toInspect) {
        Class clazz = toInspect.getClass();
        if (clazz.isArray()) {
            int length = Array.getLength(toInspect);
            formatter.listStart(length);
            for (int i = 0; i < length; i++) {
                Object elementValue = Array.get(toInspect, i);
                inspectObject(elementValue, i);
                formatter.appendListSeparator();
            }
            formatter.listEnd();
            return true;
        } else {
            return false;
        }
    }

    private boolean inspectMap(Object toInspect) {

        if (toInspect instanceof Map) {

            Map<Object, Object> objMap = (Map<Object, Object>) toInspect;
            int index = 0;

            Set<Map.Entry<Object, Object>> set = objMap.entrySet();
            for (Map.Entry<Object, Object> entry : set) {

                // key
                Object key = entry.getKey();
                // Key and value share the same index. A map gets no list start, end or separators.
                inspectObject(key, index);

                // value
                Object value = entry.getValue();
                inspectObject(value, index);

                index++;
            }

            return true;
        }

        return false;
    }

    private boolean inspectCollection(Object toInspect, int listIndex) {

        if (toInspect instanceof Collection) {

            Collection objCollection = (Collection) toInspect;

            formatter.listStart(objCollection.size());
            Object[] arr = objCollection.toArray();
            for (Object object : arr) {
                // Elements receive the collection's own listIndex, not their position in it.
                inspectObject(object, listIndex);
            }
            formatter.listEnd();

            return true;
        }

        return false;
    }

    private boolean inspectNull(Object toInspect) {
        if (toInspect == null) {
            formatter.appendNull();
            return true;
        }
        return false;
    }

    private boolean isOutsidePackageRestrictions(Object toCheck) {
        for (String restriction : packageRestrictions) {
            // This is a plain prefix match. "com.melsato" also matches a class in
            // "com.fourfivefourx.Foo".
            if (toCheck.getClass().getName().startsWith(restriction)) {
                return false;
            }
        }
        return true;
    }
}
