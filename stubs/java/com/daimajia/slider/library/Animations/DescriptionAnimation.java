// Stand-in for the image slider library: the animation of a slide's description, which the
// stand-in slider does not play.
package com.daimajia.slider.library.Animations;

public class DescriptionAnimation {
}
