import {AppRegistry, View} from 'react-native';
import React from 'react';

// The component MainActivity shows: an empty root view.
AppRegistry.registerComponent('miniLoan', () => () => <View />);
