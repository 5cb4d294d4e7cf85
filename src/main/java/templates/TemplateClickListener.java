/*
 * Lets the design list report a tapped row, or a request for that row's options.
 */
package templates;

import template.TemplateBean;

/** Taps on the home screen's design list. */
public interface TemplateClickListener {
    void onItemClick(int position, TemplateBean template, boolean isServer);

    void onItemOptions(int position, TemplateBean template);
}
