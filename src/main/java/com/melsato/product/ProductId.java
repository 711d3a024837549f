package com.melsato.product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A reference to a particular product identifier.
 */
public class ProductId implements Serializable, Comparable<ProductId> {

    private static final long serialVersionUID = 6559857330380792233L;

    /**
     * Product types that we know about, plus a default undefined type. Each type
     * carries with it a default grouping rule.
     */
    public enum Type {

        /**
         * PicoTiter plate devices: 6 digits.
         */
        PicoTiterPlate("^[0-9]{6}$"),

        /**
         * Roche products: 25 digits:
         * 
         * <pre>
         *  +--------------+--------+----+------+
         *  |    PART#     |  LOT#  | MM | YYYY |
         *  |   (11)       |  (8)   |(2) | (4)  |
         *  +--------------+--------+----+------+
         * </pre>
         */
        Roche454Product("^([0-9]{11})([0-9]{8})(0[1-9]|1[012])(2[0-9]{3})$"),

        /**
         * A product type that's not catered for (as yet).
         */
        Undefined("");

        /** The default rule for grouping. */
        private final String defaultRule;

        /**
         * Types are tried in declaration order by the one-argument constructor, and compareTo
         * sorts by that same order, so reordering the constants changes both matching and sorting.
         */
        private Type(final String defaultRule) {
            this.defaultRule = defaultRule;
        }

        /**
         * Get the default rule for the type.
         *
         * @return the default rule
         */
        public String getDefaultRule() {
            return defaultRule;
        }
    }

    /** The product identifier. */
    private final String id;

    private String rule = "";
    private Type type = Type.Undefined;

    /**
     * Construct a product id.
     *
     * @param id the product identifier
     */
    public ProductId(final String id) {
        this.id = id;

        // The first type whose rule matches the whole id wins; if none match, the type stays
        // Undefined with an empty rule.
        for (final Type productIdType : Type.values()) {
            if (id.matches(productIdType.getDefaultRule())) {
                type = productIdType;
                rule = type.getDefaultRule();
                break;
            }
        }
    }

    /**
     * Construct a product id.
     *
     * @param id the product identifier
     * @param rule sections the id into sub groups where specified
     * @param type the type of product
     */
    public ProductId(final String id, final String rule, final Type type) {
        this.id = id;
        this.rule = rule;
        this.type = type;
    }

    /**
     * Get the product Id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Get the product type.
     *
     * @return the type
     */
    public Type getType() {
        return type;
    }

    /**
     * Get the id with a space between the sub groups.
     *
     * @return the id with grouping if grouping exists
     */
    public String getIdWithGrouping() {
        // An empty list means the rule had fewer than two capture groups or did not match, so the
        // id is returned as is.
        final List<String> groups = groups();
        if (groups.isEmpty()) {
            return id;
        }
        final StringBuilder sb = new StringBuilder(30);
        for (final String group : groups) {
            // Each group is followed by a space, so a 25-digit id becomes four groups of 11, 8, 2
            // and 4 digits, with a space after each.
            sb.append(group).append(' ');
        }
        return sb.toString();
    }

    /**
     * Get a list of the groups for this product Id based on the specified rule.
     *
     * @return a {@link List} for groups, could be empty if the rule was not
     *         matched.
     */
    public List<String> groups() {
        final List<String> groups = new ArrayList<String>(5);

        final Pattern pattern = Pattern.compile(rule);
        final Matcher matcher = pattern.matcher(id);
        // A rule with a single capture group yields nothing, so at least two groups are needed
        // before any grouping is shown.
        if (matcher.find() && matcher.groupCount() > 1) {
            for (int i = 1; i <= matcher.groupCount(); i++) {
                groups.add(matcher.group(i));
            }
        }
        return groups;
    }

    @Override
    public int compareTo(final ProductId o) {
        // Ids are ordered first by type, in enum order, and then as plain strings within a type.
        if (type.ordinal() == o.getType().ordinal()) {
            return id.compareTo(o.getId());
        }
        return type.ordinal() - o.getType().ordinal();
    }

}
