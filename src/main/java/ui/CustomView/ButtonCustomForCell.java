/*
 * Button for use inside a list cell that refuses to turn pressed while its parent view is pressed,
 * so tapping the row does not also highlight the button.
 */
package ui.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ButtonCustomForCell extends Button
{
	public ButtonCustomForCell(Context context) 
	{
        super(context);
    }

    
    
    
    public ButtonCustomForCell(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    
    
    
    public ButtonCustomForCell(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    
    
    
    @Override
    public void setPressed(boolean pressed) 
    {
        // Only a true request is suppressed, and only when the parent is pressed; release requests
        // always go through.
        if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) 
        	return;
        
        super.setPressed(pressed);
    }


}
