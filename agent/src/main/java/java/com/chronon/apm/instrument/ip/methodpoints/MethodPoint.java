package java.com.chronon.apm.instrument.ip.methodpoints;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Methods by name and descriptor. No names match every method but constructors and static
 * initializers; a null descriptor matches any.
 */
public class MethodPoint {
    @Nullable
    private final String desc;
    private final List<String> names;

    public MethodPoint(@Nullable String desc, String... names) {
        this.desc = desc;
        this.names = Arrays.asList(names);
    }

    public boolean matches(String name, String desc) {
        return (names.isEmpty() ? !name.startsWith("<") : names.contains(name))
                && (this.desc == null || this.desc.equals(desc));
    }
}
