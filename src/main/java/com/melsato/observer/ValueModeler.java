package com.melsato.observer;

import com.melsato.Utilities;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.value.ValueModel;

/**
 * Looks up JGoodies binding value models by enum property instead of
 * by property name string.
 *
 */
public class ValueModeler
{
    private final PresentationModel<Object> presentationModel;

    public ValueModeler(PresentationModel presentationModel)
    {
        this.presentationModel = presentationModel;
    }

    /**
     * Looks up the presentation model's value model under the name Utilities.beanName gives for
     * the enum constant.
     */
    public ValueModel get(Enum property)
    {
        return presentationModel.getModel(Utilities.beanName(property));
    }
}
