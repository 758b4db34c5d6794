/* Stand-in for the game engine libcocos2dcpp.so: an empty library, so that loading it works. */
void cocos2dcpp_stand_in(void) {}
