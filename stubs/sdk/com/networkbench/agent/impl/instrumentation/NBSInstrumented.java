// Stand-in for the networkbench monitoring agent (com.networkbench.agent.impl.instrumentation),
// which no registry serves: the mark on classes whose event handlers report to the agent.
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
