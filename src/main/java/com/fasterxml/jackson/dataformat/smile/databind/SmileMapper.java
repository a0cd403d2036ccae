package com.fasterxml.jackson.dataformat.smile.databind;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.MapperBuilder;
import com.fasterxml.jackson.dataformat.smile.PackageVersion;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;

/**
 * Specialized {@link ObjectMapper} that handles instantiation of
 * {@link com.fasterxml.jackson.databind.ObjectReader} and
 * {@link com.fasterxml.jackson.databind.ObjectWriter} instances
 * specialized with {@link SmileFactory} instance.
 * Although functionality is identical to that of using
 * generic {@link ObjectMapper} with {@link SmileFactory},
 * it may be more convenient to use.
 */
public class SmileMapper
    extends ObjectMapper
{
    private static final long serialVersionUID = 1L;

    public SmileMapper() {
        // The no-argument form creates its own SmileFactory, so a default mapper always reads and
        // writes Smile rather than JSON.
        this(new SmileFactory());
    }

    public SmileMapper(SmileFactory f) {
        super(f);
    }

    /**
     * Copy constructor used by {@link #copy()}.
     */
    protected SmileMapper(SmileMapper src) {
        super(src);
    }

    /*
    /**********************************************************
    /* Initialization, builder introspection
    /**********************************************************
     */

    /**
     * Accessor for getting a {@link Builder} for building
     * {@link SmileMapper} instances with a default {@link SmileFactory}.
     */
    public static Builder builder() {
        // Each builder wraps a freshly created mapper, so settings made through one builder never
        // reach another.
        return new Builder(new SmileMapper());
    }

    /**
     * Accessor for getting a {@link Builder} for building
     * {@link SmileMapper} instances that use the given
     * {@link SmileFactory}.
     */
    public static Builder builder(SmileFactory streamFactory) {
        return new Builder(new SmileMapper(streamFactory));
    }

    @Override
    public SmileMapper copy() {
        // Fails when called on a subclass that does not override copy(), because the line below
        // would return a plain SmileMapper and lose the subclass.
        _checkInvalidCopy(SmileMapper.class);
        return new SmileMapper(this);
    }

    @Override
    public Version version() {
        // Reports the Smile module's version, not the databind version.
        return PackageVersion.VERSION;
    }

    /*
    /**********************************************************
    /* JsonFactory construction, accessors
    /**********************************************************
     */

    @Override
    public SmileFactory getFactory() {
        // The cast holds because every constructor here hands a SmileFactory to the superclass.
        return (SmileFactory) _jsonFactory;
    }

    /**
     * Builder used for constructing {@link SmileMapper} instances
     */
    public static class Builder extends MapperBuilder<SmileMapper, Builder>
    {
        public Builder(SmileMapper m) {
            super(m);
        }
    }

}
